// A stand-in for Firebase Remote Config's internal real-time HTTP client (obfuscated), because
// Remote Config is not part of this build: no real-time stream is ever opened, so nothing here
// listens for config updates.
package com.google.firebase.remoteconfig.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/** The client of the real-time config stream: its retries, backoff and connection state. */
public final class e_2 {

    /** Reads the stream of an open connection; there is no listener in this build. */
    public static final class Listener {
        public void c() {
        }
    }

    /** Retries left before the client gives up. */
    public int c = 8;
    public final d_2 o = new d_2();
    public boolean connectionRunning;
    public Date lastFailedConnection;
    public Exception lastError;

    /** Whether a connection attempt is running. */
    public void i(boolean running) {
        connectionRunning = running;
    }

    public Listener k(HttpURLConnection connection) {
        return new Listener();
    }

    /** Closes connection and its streams; null is ignored. */
    public static void b(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /** Whether a failed attempt with this status may be retried. */
    public static boolean d(int status) {
        return status == HttpURLConnection.HTTP_CLIENT_TIMEOUT || status == 429 || status == HttpURLConnection.HTTP_BAD_GATEWAY
                || status == HttpURLConnection.HTTP_UNAVAILABLE || status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
    }

    /** Records when a connection last failed. */
    public void l(Date when) {
        lastFailedConnection = when;
    }

    /** Would retry after the backoff; with no stream in this build there is nothing to retry. */
    public void h() {
    }

    /** The body of an error response, or a generic message when it cannot be read. */
    public static String f(InputStream errorStream) {
        if (errorStream == null) {
            return "Unable to connect to the server.";
        }
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                body.append(line);
            }
        } catch (IOException e) {
            return "Unable to connect to the server.";
        }
        return body.toString();
    }

    /** Keeps the error for the listeners; there are none in this build. */
    public void g(Exception error) {
        lastError = error;
    }
}
