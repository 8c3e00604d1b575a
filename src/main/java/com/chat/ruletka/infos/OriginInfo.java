package com.chat.ruletka.infos;

/**
 * Defaults are an empty url and position -1 until set.
 */
public class OriginInfo {
    public String url = "";
    public int viewPosition = -1;
}
