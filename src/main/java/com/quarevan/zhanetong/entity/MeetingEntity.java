/*
 * Holds one record's text fields and a checked flag that starts false.
 */
package com.quarevan.zhanetong.entity;

public class MeetingEntity {
	public String id;
	public String start_time;
	public String address;
	public String title;
	public String conflict;
	public boolean Ischecked = false;

}
