/*
 * Stand-in for the SIS integration server, for trying 002_component here: a plain relay on
 * 127.0.0.1:7999. It prints every message a component sends, passes it on to every other connected
 * component, and sends each line typed on its standard input to all of them. A typed line is the
 * message's pairs as key=value, separated by ';', for example
 *     MsgID=31;Systolic=130;Diastolic=85;DateTime=2024-03-08 10:00:00.00000000
 * It speaks the component's own wire format through its MsgEncoder and MsgDecoder, so start it
 * with the component's classes on the class path (from the repository's root, after the build):
 *     java -cp 002_component/target/classes stubs/SISServer.java
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import edu.pitt.cs.sisrecommender.component.KeyValueList;
import edu.pitt.cs.sisrecommender.component.MsgDecoder;
import edu.pitt.cs.sisrecommender.component.MsgEncoder;

public class SISServer {

    private static final List<Socket> components = new CopyOnWriteArrayList<>();
    private static final MsgEncoder encoder = new MsgEncoder();

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(7999, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("SIS server stand-in listening on 127.0.0.1:7999");
        Thread typed = new Thread(SISServer::readTyped);
        typed.setDaemon(true);
        typed.start();
        while (true) {
            Socket component = server.accept();
            components.add(component);
            new Thread(() -> relay(component)).start();
        }
    }

    private static void relay(Socket component) {
        try {
            MsgDecoder decoder = new MsgDecoder(component.getInputStream());
            while (true) {
                KeyValueList msg = decoder.getMsg();
                System.out.println("received: " + msg);
                for (Socket other : components) {
                    if (other != component) {
                        send(other, msg);
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("a component disconnected");
        } finally {
            components.remove(component);
        }
    }

    private static void readTyped() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                KeyValueList msg = new KeyValueList();
                for (String pair : line.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) {
                        continue;
                    }
                    msg.addPair(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
                for (Socket component : components) {
                    send(component, msg);
                }
                System.out.println("sent to " + components.size() + " component(s): " + msg);
            }
        } catch (IOException e) {
            System.out.println("typed input ended: " + e);
        }
    }

    private static synchronized void send(Socket component, KeyValueList msg) {
        try {
            encoder.sendMsg(msg, component.getOutputStream());
        } catch (IOException e) {
            System.out.println("could not send to a component: " + e.getMessage());
        }
    }
}
