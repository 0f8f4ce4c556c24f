/*
 * Device stand-in: plays the Ethernet devices listed in a file, one a line, for the EnetConfig
 * library, on UDP port 47474 of every local address. It is not a device's firmware: it keeps each
 * device's state while it runs and answers the requests of the packet format that EnetConfig.c
 * describes (discovery, configure, reboot, firmware transfer), printing one line per answer.
 *
 *   java stubs/EnetDevice.java stubs/devices.txt
 */
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Plays the devices listed one per line in the file named by its argument, each kept as a 186-byte
 * packet, and answers UDP requests on port 47474 whose first two bytes are 'E' and 'C'. Each
 * device a request concerns gets a copy of its packet with byte 2 set to the answer: 0x80 plus the
 * command when accepted, 0x40 plus it when refused. Discovery matches devices by IP, or all of
 * them when the IP is zero; other commands match the Ethernet address. Firmware data is collected
 * per device, and done checks the length and CRC-32 in the 16-byte header before storing the
 * version.
 */
public class EnetDevice {
    static final int PORT = 47474, SIZE = 186, INFO_SIZE = 16;
    static final int FLAGS = 3, FIRMWARE = 10, ETHERNET = 16, HOSTNAME = 62, FORMAT = 158, IP = 160;
    static final int CONFIGURED = 2, DHCP = 8, IN_USE = 32, NO_CFG = 256;

    /** Each device is its packet. */
    static final List<ByteBuffer> devices = new ArrayList<>();
    /** The firmware transfer under way for a device: its header info, then the data. */
    static final Map<ByteBuffer, ByteArrayOutputStream> transfers = new IdentityHashMap<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(args[0])))
            if (!line.isBlank() && !line.startsWith("#"))
                devices.add(parse(line.split("\\|", -1)));
        try (DatagramSocket socket = new DatagramSocket(PORT)) {
            System.out.println("EnetDevice: " + devices.size() + " devices on UDP port " + PORT);
            byte[] buffer = new byte[65536];
            while (true) {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                socket.receive(in);
                ByteBuffer request = ByteBuffer.wrap(Arrays.copyOf(buffer, in.getLength()));
                if (request.capacity() < SIZE || request.get(0) != 'E' || request.get(1) != 'C')
                    continue;
                for (ByteBuffer device : devices) {
                    int answer = answer(request, device);
                    if (answer == 0)
                        continue;
                    byte[] out = device.array().clone();
                    out[2] = (byte) answer;
                    socket.send(new DatagramPacket(out, SIZE, in.getSocketAddress()));
                    System.out.printf("%s %s: %s%n", ethernet(device), command(answer),
                            (answer & 0x80) != 0 ? "accepted" : "refused");
                }
            }
        }
    }

    /** Carries out the request for this device; returns the answer's command, or 0 for none. */
    static int answer(ByteBuffer request, ByteBuffer device) {
        int command = request.get(2);
        if (command == 1) {
            long ip = request.getInt(IP);
            return ip == 0 || ip == device.getInt(IP) ? 0x81 : 0;
        }
        if (!request.slice(ETHERNET, 6).equals(device.slice(ETHERNET, 6)))
            return 0;
        int flags = device.getInt(FLAGS);
        ByteArrayOutputStream transfer = transfers.get(device);
        switch (command) {
        case 2:
            if ((flags & (IN_USE | NO_CFG)) != 0)
                return 0x42;
            device.put(HOSTNAME, request.array(), HOSTNAME, FORMAT + 2 - HOSTNAME);
            if ((request.getInt(FLAGS) & DHCP) != 0) {
                device.putInt(FLAGS, flags | CONFIGURED | DHCP);
            } else {
                device.putInt(FLAGS, (flags | CONFIGURED) & ~DHCP);
                device.put(IP, request.array(), IP, 16);
            }
            return 0x82;
        case 3:
            return 0x83;
        case 4:
            if ((flags & IN_USE) != 0)
                return 0x44;
            transfer = new ByteArrayOutputStream();
            transfers.put(device, transfer);
            transfer.write(request.array(), SIZE, request.capacity() - SIZE);
            return 0x84;
        case 5:
            if (transfer == null)
                return 0x45;
            transfer.write(request.array(), SIZE, request.capacity() - SIZE);
            return 0x85;
        case 6:
            transfers.remove(device);
            if (transfer == null)
                return 0x46;
            ByteBuffer image = ByteBuffer.wrap(transfer.toByteArray());
            CRC32 crc = new CRC32();
            crc.update(image.array(), INFO_SIZE, image.capacity() - INFO_SIZE);
            if (image.getInt(12) != image.capacity() - INFO_SIZE || (int) crc.getValue() != image.getInt(8))
                return 0x46;
            device.putShort(FIRMWARE, image.getShort(2));
            return 0x86;
        default:
            return 0;
        }
    }

    /** ethernet|serial|model|description|firmware|flags|hostname|comment|ip|subnet|gateway|dns */
    static ByteBuffer parse(String[] f) throws Exception {
        ByteBuffer p = ByteBuffer.allocate(SIZE);
        p.put(0, (byte) 'E').put(1, (byte) 'C').putInt(FLAGS, Integer.parseInt(f[5]));
        p.putShort(8, (short) Integer.parseInt(f[2], 16)).putShort(FIRMWARE, (short) Integer.parseInt(f[4], 16));
        p.putInt(12, (int) Long.parseLong(f[1], 16)).putShort(FORMAT, (short) 512);
        String[] octets = f[0].split(":");
        for (int i = 0; i < 6; i++)
            p.put(ETHERNET + i, (byte) Integer.parseInt(octets[i], 16));
        text(p, 30, 32, f[3]);
        text(p, HOSTNAME, 32, f[6]);
        text(p, 94, 64, f[7]);
        int[] offsets = {IP, IP + 4, IP + 12, IP + 8};
        for (int i = 0; i < 4; i++)
            p.put(offsets[i], InetAddress.getByName(f[8 + i]).getAddress());
        return p;
    }

    static void text(ByteBuffer p, int offset, int size, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        p.put(offset, bytes, 0, Math.min(size, bytes.length));
    }

    static String ethernet(ByteBuffer device) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 6; i++)
            s.append(i > 0 ? ":" : "").append(String.format("%02x", device.get(ETHERNET + i)));
        return s.toString();
    }

    static String command(int answer) {
        return new String[] {"?", "discovery", "configure", "reboot", "firmware start", "firmware data",
            "firmware done"}[answer & 7];
    }
}
