/*
 * Empty class with no fields or methods.
 */
package com.lorrenia.mema;

public class Dbg
{
}
