/*
 * Alarm push record that adds device, image, state and user fields to the TimedItem base and
 * overrides its getTime with a separate time string. Values come from the six-argument constructor
 * and from setters; the image, device name, parent name, user, time and section fields stay null
 * or 0 until set. Being Serializable, an instance can be written out and passed as a whole.
 */
package com.taltalia.eye.entity;

import com.taltalia.eye.publico.model.TimedItem;

import java.io.Serializable;

/**
 * 报警推送实体类
 */
public class AlarmMessage extends TimedItem implements Serializable {
    /**
     * Fixed version id; while it stays unchanged, serialized instances remain readable, and
     * altering it makes earlier serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4826959073341616431L;
    private int alarm_event;
    private String alarm_id;
    private String alarm_info;
    private String alarm_big_img;
    private String alarm_small_img;
    private int alarm_state;
    private String alarm_time;
    private String dev_id;
    private String dev_name;
    private String dev_parent_name;
    private String user_id;
    private String time;
    /**
     * YM is public with no accessor, so callers read and write it directly; nothing in this class
     * sets it.
     */
    public String YM;
    private int section;

    public String getDev_parent_name() {
        return dev_parent_name;
    }

    public void setDev_parent_name(String dev_parent_name) {
        this.dev_parent_name = dev_parent_name;
    }

    /**
     * Sets only these six fields; alarm_event and alarm_state are plain ints with no range check.
     */
    public AlarmMessage(int alarm_event, String alarm_id, String alarm_info, int alarm_state, String alarm_time, String dev_id) {
        super();
        this.alarm_event = alarm_event;
        this.alarm_id = alarm_id;
        this.alarm_info = alarm_info;
        this.alarm_state = alarm_state;
        this.alarm_time = alarm_time;
        this.dev_id = dev_id;
    }

    public String getAlarm_big_img() {
        return alarm_big_img;
    }

    public void setAlarm_big_img(String alarm_big_img) {
        this.alarm_big_img = alarm_big_img;
    }

    public int getAlarm_event() {
        return alarm_event;
    }

    public void setAlarm_event(int alarm_event) {
        this.alarm_event = alarm_event;
    }

    public String getAlarm_id() {
        return alarm_id;
    }

    public void setAlarm_id(String alarm_id) {
        this.alarm_id = alarm_id;
    }

    public String getAlarm_info() {
        return alarm_info;
    }

    public void setAlarm_info(String alarm_info) {
        this.alarm_info = alarm_info;
    }

    public String getAlarm_small_img() {
        return alarm_small_img;
    }

    public void setAlarm_small_img(String alarm_small_img) {
        this.alarm_small_img = alarm_small_img;
    }

    public int getAlarm_state() {
        return alarm_state;
    }

    public void setAlarm_state(int alarm_state) {
        this.alarm_state = alarm_state;
    }

    public String getAlarm_time() {
        return alarm_time;
    }

    public void setAlarm_time(String alarm_time) {
        this.alarm_time = alarm_time;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Returns the time field, which only setTime fills; alarm_time from the constructor is not
     * used here.
     */
    @Override
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

}
