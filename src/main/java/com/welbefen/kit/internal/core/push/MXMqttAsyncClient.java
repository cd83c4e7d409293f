package com.welbefen.kit.internal.core.push;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * The MQTT client with the two members the kit's client uses beyond the library's own: whether a
 * connection is being made, and turning off the automatic reconnection of the options it
 * connected with.
 */
public class MXMqttAsyncClient extends MqttAsyncClient {
    private MqttConnectOptions options;

    public MXMqttAsyncClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        super(serverURI, clientId, persistence);
    }

    @Override
    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
        this.options = options;
        return super.connect(options, userContext, callback);
    }

    public boolean isConnecting() {
        return comms.isConnecting();
    }

    /** Once forbidden, a lost connection is not made again by the library. */
    public void setForbidAutomaticReconnect(boolean forbid) {
        if (options != null) {
            options.setAutomaticReconnect(!forbid);
        }
    }
}
