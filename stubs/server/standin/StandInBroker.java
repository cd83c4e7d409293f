package standin;

import android.content.Context;
import android.net.Uri;

import com.welbefen.kit.utils.ResourceUtil;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The push server (MQTT broker) the app connects to: moquette (io.moquette:moquette-broker),
 * started in this process. It listens over TLS only, on 127.0.0.1 at the port of the app's
 * setting mx_push_server_host, with the stand-in key and certificate in broker.p12 (the app
 * trusts that certificate: res/raw/client_2016.crt). It keeps sessions and queued messages in
 * memory, accepts every client and sends nothing elsewhere (telemetry off).
 */
public class StandInBroker {
    private final Server server = new Server();

    private StandInBroker(int port) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", "disabled");
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("ssl_port", String.valueOf(port));
        properties.setProperty("jks_path", "stubs/server/standin/broker.p12");
        properties.setProperty("key_store_type", "pkcs12");
        properties.setProperty("key_store_password", "standin");
        properties.setProperty("key_manager_password", "standin");
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        server.startServer(new MemoryConfig(properties));
    }

    /** Starts the broker at the port the app's push server setting names. */
    public static StandInBroker start(Context context) throws IOException {
        return new StandInBroker(Uri.parse(ResourceUtil.getConfString(context, "mx_push_server_host")).getPort());
    }

    public void stop() {
        server.stopServer();
    }

    /** Publishes the text to the topic (QoS 1), as the kit server does. */
    public void publish(String topic, String text) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(text.getBytes(StandardCharsets.UTF_8)))
                .build(), "standin");
    }

    /** The ids of the clients connected now. */
    public List<String> clients() {
        List<String> ids = new ArrayList<String>();
        for (ClientDescriptor client : server.listConnectedClients()) {
            ids.add(client.getClientID());
        }
        return ids;
    }
}
