/*
 * Single callback type whose implementers receive one log message string per call to log.
 */
package org.eclipse.paho.client.mqttv3.logging;

public interface IMXMqttLogPrintln {
    public void log(String message);
}
