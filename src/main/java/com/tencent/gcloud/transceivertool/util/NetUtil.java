/*
 * Network probes: classify the local IP stack from interface addresses, name the active connection
 * type, resolve a host through the system resolver, and time TCP and UDP exchanges. The socket
 * probes return timings as millisecond strings with three decimals built by millis. The protocol,
 * DNS and socket probes catch exceptions and return whatever they gathered, so callers get partial
 * or empty results instead of errors.
 */
package com.tencent.gcloud.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class NetUtil {

    /**
     * 本机协议栈：ipv4、ipv6 或 both，取自已启用的非回环网卡地址
     */
    public static String getNetworkProtocol() {
        boolean v4 = false, v6 = false;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    v4 |= address instanceof Inet4Address;
                    // Link-local IPv6 addresses are ignored because they can exist without a
                    // routable IPv6 address; any IPv4 address counts.
                    v6 |= address instanceof Inet6Address && !address.isLinkLocalAddress();
                }
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetUtil.getNetworkProtocol]" + e.toString());
        }
        return v4 && v6 ? "both" : v6 ? "ipv6" : v4 ? "ipv4" : "";
    }

    /**
     * 网络接入类型，如 wifi、mobile；无网络为 none
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no connected active network both report "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Uses the legacy NetworkInfo type, so any type other than wifi, mobile or ethernet, such
        // as VPN or Bluetooth, reports "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    /**
     * 本地 DNS 解析出的全部地址；失败返回空列表
     */
    public static ArrayList<String> getIPByLocalDns(String host) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            // Addresses are added in the order the resolver returns them, IPv4 and IPv6 alike; a
            // literal IP comes back as itself, and an unknown host throws, leaving the list empty.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetUtil.getIPByLocalDns]" + e.toString());
        }
        return ips;
    }

    /**
     * 第 0 项为建连耗时(ms)，之后每个包一项 "发送耗时;回包耗时"，超时无回包时回包耗时为 "0"；建连失败返回空列表
     */
    public static ArrayList<String> sendTCPClient(String ip, String port, int count, String content) {
        ArrayList<String> result = new ArrayList<>();
        // Encoded once; each reply is expected to be exactly this many bytes, as from an echo
        // server.
        byte[] payload = content.getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket()) {
            long start = System.nanoTime();
            // The connect waits up to MAX_SOCKTIME ms. A refused, unreachable or timed-out
            // connect, or a non-numeric port from parseInt, reaches the outer catch before entry 0
            // is added, giving an empty list.
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), ConfigConsts.MAX_SOCKTIME);
            result.add(millis(start));
            // The same limit applies to each blocking read below.
            socket.setSoTimeout(ConfigConsts.MAX_SOCKTIME);
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            // Reused for every packet; only its length matters, since the bytes are never compared
            // with the payload.
            byte[] reply = new byte[payload.length];
            for (int i = 0; i < count; i++) {
                long sendStart = System.nanoTime();
                out.write(payload);
                out.flush();
                String send = millis(sendStart);
                long receiveStart = System.nanoTime();
                String receive = "0";
                try {
                    int read = 0, n;
                    // TCP may split a reply, so reading loops until payload.length bytes arrive or
                    // the stream ends; for example, a 10-byte reply arriving as 6 and then 4 bytes
                    // completes in two reads.
                    while (read < reply.length && (n = in.read(reply, read, reply.length - read)) != -1) {
                        read += n;
                    }
                    // A short read, because the peer closed early, leaves receive as "0"; an empty
                    // content has a zero-length reply, so it counts as answered at once without
                    // reading.
                    if (read == reply.length) {
                        receive = millis(receiveStart);
                    }
                } catch (SocketTimeoutException e) {
                    LogUtil.i(ConfigConsts.LOG_TAG, "[NetUtil.sendTCPClient] no reply to packet " + i);
                }
                // For example, count 2 with replies gives ["12.345", "0.210;8.900",
                // "0.180;9.100"].
                result.add(send + ";" + receive);
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetUtil.sendTCPClient]" + e.toString());
        }
        return result;
    }

    /**
     * 结果格式同 sendTCPClient，第 0 项为绑定目标地址的耗时
     */
    public static ArrayList<String> sendUDPClient(String ip, String port, int count, String content) {
        ArrayList<String> result = new ArrayList<>();
        byte[] payload = content.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            long start = System.nanoTime();
            // connecting a datagram socket sends nothing and only fixes the peer, so entry 0
            // measures local setup rather than a round trip; send then goes to that peer, and
            // receive accepts only its packets.
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)));
            result.add(millis(start));
            socket.setSoTimeout(ConfigConsts.MAX_SOCKTIME);
            // One byte larger than the payload, and neither contents nor length are checked, so
            // any datagram from the peer counts as a reply.
            DatagramPacket reply = new DatagramPacket(new byte[payload.length + 1], payload.length + 1);
            for (int i = 0; i < count; i++) {
                long sendStart = System.nanoTime();
                socket.send(new DatagramPacket(payload, payload.length));
                String send = millis(sendStart);
                long receiveStart = System.nanoTime();
                String receive = "0";
                try {
                    // A timeout after MAX_SOCKTIME ms, or a port-unreachable error reported on the
                    // connected socket, leaves receive at "0", and the loop continues.
                    socket.receive(reply);
                    receive = millis(receiveStart);
                } catch (Exception e) {
                    LogUtil.i(ConfigConsts.LOG_TAG, "[NetUtil.sendUDPClient] no reply to packet " + i + ": " + e.toString());
                }
                result.add(send + ";" + receive);
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetUtil.sendUDPClient]" + e.toString());
        }
        return result;
    }

    /**
     * Converts elapsed nanoseconds to milliseconds with three decimals; Locale.US keeps the
     * decimal point a dot, so 1,234,567 ns gives "1.235".
     */
    private static String millis(long startNanos) {
        return String.format(Locale.US, "%.3f", (System.nanoTime() - startNanos) / 1e6);
    }
}
