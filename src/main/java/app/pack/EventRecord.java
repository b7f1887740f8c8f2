package app.pack;

import common.BaseEvent;

/**
 * Immutable event that adds a type, a code and a timestamp to the id and value of its base.
 */
public final class EventRecord extends BaseEvent {
  public final long timestamp;

  /**
   * The base keeps id and value; eventId is stored as type and arg as code.
   */
  public EventRecord(int id, int eventId, int arg, long timestamp, String value) {
    super(id, value);

    this.type = eventId;
    this.code = arg;
    this.timestamp = timestamp;
  }

  public final int type;
  public final int code;
}
