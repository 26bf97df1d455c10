/*
 * Encodes and decodes a get-notification-attributes request laid out as a command byte, a 4-byte
 * notification ID, then attribute entries. The byte-array constructor checks the command byte,
 * reads the ID and parses the attributes, and rejects an empty list. toBytes writes the same
 * layout into an array sized by getEncodedLength. All three must agree on entry sizes: text
 * attributes carry a 2-byte max length, ACTIONS carries three single bytes, and any other
 * attribute is only its ID byte.
 */
package com.garmin.health;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationAttributesRequest extends BaseRequest {

  private static final int FLAG_VALUE_1 = 1;
  private static final int FLAG_VALUE_2 = 2;
  private static final int FLAG_VALUE_4 = 4;

  public final long notificationId;
  public final List<NotificationAttribute> attributes;

  public NotificationAttributesRequest(
      long notificationId, List<NotificationAttribute> attributes) {
    super(AncsProtocol.CommandId.GET_NOTIFICATION_ATTRIBUTES);
    this.notificationId = notificationId;
    // An unmodifiable view of the caller's list rather than a copy, so later changes made to that
    // list show through here.
    this.attributes = Collections.unmodifiableList(attributes);
  }

  public NotificationAttributesRequest(byte[] bytes)
      throws AttributeParseException, UnexpectedIdException, EmptyAttributesException {
    super(AncsProtocol.CommandId.GET_NOTIFICATION_ATTRIBUTES);

    // The first byte must be the command ID; it is read again so the exception can report it.
    if (AncsProtocol.readByte(bytes, 0) != AncsProtocol.CommandId.GET_NOTIFICATION_ATTRIBUTES.id) {
      throw new UnexpectedIdException(AncsProtocol.readByte(bytes, 0));
    }

    long nid;
    try {
      // Bytes 1 to 4 hold the ID; any exception while reading them is rethrown as
      // AttributeParseException.
      nid = AncsProtocol.readInt(bytes, 1);
    } catch (Exception e) {
      throw new AttributeParseException("Failed to parse notification ID", e);
    }
    this.notificationId = nid;

    try {
      this.attributes = Collections.unmodifiableList(parseAttributes(bytes));
    } catch (Exception e) {
      throw new AttributeParseException("Failed to parse attributes", e);
    }

    // A request that names no attributes is rejected.
    if (this.attributes.isEmpty()) {
      throw new EmptyAttributesException("No attributes specified");
    }
  }

  private static List<NotificationAttribute> parseAttributes(byte[] bytes) {
    List<NotificationAttribute> out = new ArrayList<>();
    // Entries start at offset 5, after the command byte and ID. Each pass consumes one ID byte
    // plus that attribute's parameters. For example, cmd, four ID bytes, then TITLE and two length
    // bytes gives one TITLE entry, and the loop ends at offset 8.
    int i = 5;
    while (i < bytes.length) {
      AncsProtocol.AttributeId attributeId =
          AncsProtocol.AttributeId.fromId(AncsProtocol.readByte(bytes, i++));
      short maxLength = 0;
      byte actionMaxCount = 0;
      byte actionFlags = 0;
      // Attribute types not listed have no parameters, so they are recorded with a max length,
      // count and flags of zero.
      switch (attributeId) {
        case TITLE:
        case SUBTITLE:
        case MESSAGE:
        case PHONE_NUMBER:
          maxLength = AncsProtocol.readShort(bytes, i);
          i += 2;
          break;
        case ACTIONS:
          // ACTIONS uses a one-byte max length, unlike the two bytes used by the text attributes.
          maxLength = AncsProtocol.readByte(bytes, i++);
          actionMaxCount = AncsProtocol.readByte(bytes, i++);
          actionFlags = AncsProtocol.readByte(bytes, i++);
          break;
        default:
          break;
      }
      out.add(new NotificationAttribute(attributeId, maxLength, actionMaxCount, actionFlags, null));
    }
    return out;
  }

  @Override
  protected int getEncodedLength() {
    // 5 bytes for the command and ID, then 1 per attribute ID plus its parameters. For example,
    // TITLE followed by ACTIONS gives 5 + 3 + 4 = 12.
    int num = 5;
    for (NotificationAttribute attribute : this.attributes) {
      num++;
      switch (attribute.attributeId) {
        case TITLE:
        case SUBTITLE:
        case MESSAGE:
        case PHONE_NUMBER:
          num += 2;
          break;
        case ACTIONS:
          num += 3;
          break;
        default:
            break;
      }
    }
    return num;
  }

  @Override
  public void logDetails() {
    StringBuilder strBuilder = new StringBuilder();
    strBuilder.append("ANCSGetNotificationAttributesRequest\n");
    strBuilder.append("    NotificationId: ").append(this.notificationId).append('\n');
    // Attribute details are logged only when verbose logging is on; otherwise only the
    // notification ID is logged.
    if (AppSettings.getInstance().isVerboseLoggingEnabled()) {
      strBuilder.append("    Attributes >>>\n");
      for (NotificationAttribute item : this.attributes) {
        strBuilder.append("        ID: ").append(item.attributeId).append('\n');
        if (item.attributeId == AncsProtocol.AttributeId.TITLE
            || item.attributeId == AncsProtocol.AttributeId.SUBTITLE
            || item.attributeId == AncsProtocol.AttributeId.MESSAGE
            || item.attributeId == AncsProtocol.AttributeId.PHONE_NUMBER
            || item.attributeId == AncsProtocol.AttributeId.ACTIONS) {
          strBuilder.append("        MaxLength: ").append(item.maxLength).append('\n');
        }
        if (item.attributeId == AncsProtocol.AttributeId.ACTIONS) {
          strBuilder.append("        MaxActions: ").append(item.maxActions).append('\n');
          strBuilder.append("        ActionFlags: ").append(item.actionFlags).append('\n');
        }
      }
    }
    AppLog.log(strBuilder.toString());
  }

  @Override
  public byte[] toBytes() {
    byte[] out = new byte[getEncodedLength()];
    AncsProtocol.writeByte(out, 0, this.commandId.id);
    // Narrowed to int, which keeps the low 32 bits for the 4-byte slot.
    AncsProtocol.writeInt(out, 1, (int) this.notificationId);
    int i = 5;
    for (NotificationAttribute attribute : this.attributes) {
      AncsProtocol.writeByte(out, i, attribute.attributeId.id);
      i++;
      switch (attribute.attributeId) {
        case TITLE:
        case SUBTITLE:
        case MESSAGE:
        case PHONE_NUMBER:
          AncsProtocol.writeShort(out, i, (short) attribute.maxLength);
          i += 2;
          break;
        case ACTIONS:
          // Each value is narrowed to one byte, keeping its low 8 bits, to match what
          // parseAttributes reads for ACTIONS.
          AncsProtocol.writeByte(out, i, (byte) attribute.maxLength);
          i++;
          AncsProtocol.writeByte(out, i, (byte) attribute.maxActions);
          i++;
          AncsProtocol.writeByte(out, i, (byte) attribute.actionFlags);
          i++;
          break;
        default:
            break;
      }
    }
    return out;
  }
}
