package com.zaldelix.zframework.pushes;

/**
 * The push that started or resumed the game, as ZActivity read it from the intent.
 */
public class ZPushes {
    public enum PushType { None }

    public static int pushType = PushType.None.ordinal();
    public static int pushId = -1;
    public static String pushTitle = "";
    public static String pushMessage = "";
}
