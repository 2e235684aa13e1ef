package app.service;

/**
 * The browser's custom tabs service.
 */
public interface SessionCallback {
}
