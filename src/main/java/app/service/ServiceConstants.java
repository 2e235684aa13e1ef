package app.service;

public final class ServiceConstants {
    public static int fallbackCode = 0;
}
