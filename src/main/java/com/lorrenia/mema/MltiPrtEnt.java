/*
 * Wraps a multipart upload so progress can be reported while it is being sent. writeTo routes the
 * body through CntIo, which forwards every byte to the real stream and calls the listener with the
 * running total after each write. The listener is fixed at construction and shared by every
 * writeTo call, and each call starts a new CntIo whose count begins at 0.
 */
package com.lorrenia.mema;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

// Multipart entity that reports upload progress
public class MltiPrtEnt extends MultipartEntity
{
    public static interface ProgressListener
    {
        void transferred(long num_bytes);
    }

    public static class CntIo extends FilterOutputStream
    {
        private final ProgressListener lstnr;
        private long transferred;

        public CntIo(OutputStream out, ProgressListener listener) {
            super(out);
            lstnr = listener;
            transferred = 0;
        }

        /**
         * The listener receives the cumulative count, not the size of the chunk: writes of 100 and
         * then 50 bytes report 100 and then 150.
         */
        @Override
        public void write(byte[] buf, int off, int len) throws IOException {
            out.write(buf, off, len);
            transferred += len;
            lstnr.transferred(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            lstnr.transferred(transferred);
        }
    }

    private final ProgressListener lstnr;

    public MltiPrtEnt(ProgressListener listener) {
        super();
        lstnr = listener;
    }

    public MltiPrtEnt(HttpMultipartMode mode, ProgressListener listener) {
        super(mode);
        lstnr = listener;
    }

    public MltiPrtEnt(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        lstnr = listener;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // A new counter is created for each write of the body, so a second send reports its
        // progress from 0 again.
        super.writeTo(new CntIo(outputStream, lstnr));
    }

}
