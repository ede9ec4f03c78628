/*
 * Stand-in for the HiStreaming SDK and for the camera at its far end. Neither is served by any
 * registry and the camera is a device, so this is a plain stand-in that lets HistreamingManager
 * run, not a rebuild: the SDK's commands keep their state here, and the camera's side (attach,
 * detach, a dead service, an AI result) is called by the example and the tests.
 */
package com.hisilicon.histreaming;

import android.os.Bundle;

import com.ralsadex.tvcamera.MsgType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HiStreaming {
    public interface Callback {
        void onCallback(int type, Bundle data);
    }

    /* the firmware version of an attached camera */
    public static final String VERSION = "1.0";
    /* a grabbed frame: one byte a pixel */
    public static final int FRAME_WIDTH = 320;
    public static final int FRAME_HEIGHT = 240;
    private static final String CODE_DIGITS = "0123456789ABC";
    private static final int CODE_LENGTH = 7;

    /* The far end, one for the whole process: the attached cameras by name, and the SDK clients. */
    private static final Map<String, Camera> cameras = new LinkedHashMap<>();
    private static final List<HiStreaming> clients = new ArrayList<>();

    private static class Camera {
        final String[] services;
        final Map<String, String> settings = new HashMap<>();
        long clockOffset;

        Camera(String[] services) {
            this.services = services;
            settings.put("Version", VERSION);
        }
    }

    /* a camera as one client created it */
    private static class Device {
        final String name;
        boolean aiEvents;
        boolean connected;
        final Set<String> subscribed = new HashSet<>();

        Device(String name) {
            this.name = name;
        }
    }

    private boolean inited;
    private boolean eventsRegistered;
    private Callback callback;
    private final Map<Integer, Device> devices = new HashMap<>();
    private int nextHandle = 1;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Runs one MsgType.HI_STR_* command; arguments and answers travel in data under MsgType's keys.
     */
    public int call(int cmd, Bundle data) {
        synchronized (HiStreaming.class) {
            if (cmd == MsgType.HI_STR_INIT_MODULE) {
                inited = true;
                if (!clients.contains(this)) {
                    clients.add(this);
                }
                return MsgType.HI_SUCCESS;
            }
            if (!inited) {
                return MsgType.INIT_FAILED;
            }
            switch (cmd) {
                case MsgType.HI_STR_DEINIT_MODULE:
                    reset();
                    clients.remove(this);
                    return MsgType.HI_SUCCESS;
                case MsgType.HI_STR_REGISTER_EVENT:
                    eventsRegistered = true;
                    return MsgType.HI_SUCCESS;
                case MsgType.HI_STR_GET_AI_DEVICE_LIST:
                    if (!MsgType.HI_STM_DEV_TYPE.equals(data.getString(MsgType.HI_STR_DEV_NAME)) || cameras.isEmpty()) {
                        return MsgType.HI_FAILURE;
                    }
                    Bundle services = new Bundle();
                    for (Map.Entry<String, Camera> camera : cameras.entrySet()) {
                        services.putStringArray(camera.getKey(), camera.getValue().services);
                    }
                    data.putStringArray(MsgType.HI_STR_DEV_NAME, cameras.keySet().toArray(new String[0]));
                    data.putBundle(MsgType.HI_STR_DEV_SERVICE_NAME, services);
                    return MsgType.HI_SUCCESS;
                case MsgType.HI_STR_CREATE_AI_DEVICE:
                    String name = data.getString(MsgType.HI_STR_DEV_NAME);
                    if (!cameras.containsKey(name)) {
                        return MsgType.HI_FAILURE;
                    }
                    devices.put(nextHandle, new Device(name));
                    data.putInt(MsgType.HI_STR_DEV_HANDLE, nextHandle++);
                    return MsgType.HI_SUCCESS;
            }
            int handle = data.getInt(MsgType.HI_STR_DEV_HANDLE, -1);
            Device device = devices.get(handle);
            if (device == null) {
                return MsgType.HI_FAILURE;
            }
            switch (cmd) {
                case MsgType.HI_STR_REGISTER_AI_DEVICE_EVENT:
                    device.aiEvents = true;
                    return MsgType.HI_SUCCESS;
                case MsgType.HI_STR_CONNECT_AI_DEVICE:
                    device.connected = true;
                    return MsgType.HI_SUCCESS;
                case MsgType.HI_STR_DISCONNECT_AI_DEVICE:
                    device.connected = false;
                    device.subscribed.clear();
                    return MsgType.HI_SUCCESS;
                case MsgType.HI_STR_DESTROY_AI_DEVICE:
                    devices.remove(handle);
                    return MsgType.HI_SUCCESS;
                case MsgType.HI_STR_SEND_CMD:
                    return device.connected ? command(device, data) : MsgType.HI_FAILURE;
            }
            return MsgType.HI_FAILURE;
        }
    }

    /* the camera's answer to HI_STR_CMD with HI_STR_PARAM, under HI_STR_RESULT */
    private static int command(Device device, Bundle data) {
        Camera camera = cameras.get(device.name);
        String cmd = data.getString(MsgType.HI_STR_CMD, "");
        String param = data.getString(MsgType.HI_STR_PARAM);
        String result = null;
        if (cmd.equals(MsgType.HI_STM_SUBSCRIBE_SERVICE) || cmd.equals(MsgType.HI_STM_UNSUBSCRIBE_SERVICE)) {
            if (!Arrays.asList(camera.services).contains(param)) {
                return MsgType.HI_FAILURE;
            }
            if (cmd.equals(MsgType.HI_STM_SUBSCRIBE_SERVICE)) {
                device.subscribed.add(param);
            } else {
                device.subscribed.remove(param);
            }
            return MsgType.HI_SUCCESS;
        }
        try {
            switch (cmd) {
                case "sendLinuxCommand":
                    result = shell(param);
                    break;
                case "syncTime":
                    camera.clockOffset = Long.parseLong(param) - System.currentTimeMillis();
                    result = String.valueOf(System.currentTimeMillis() + camera.clockOffset);
                    break;
                case "grabFrame":
                    // Each grabbed frame here is FRAME_WIDTH by FRAME_HEIGHT bytes that are all
                    // zero, whichever camera is named, whereas a real camera answers with the
                    // image it captured.
                    data.putByteArray(MsgType.REC_DATA, new byte[FRAME_WIDTH * FRAME_HEIGHT]);
                    break;
                case "getCameraCode":
                    result = code(camera.settings.get("CameraIp").split(","));
                    break;
                case "changeToHistreaming":
                    camera.settings.put("Mode", "HiStreaming");
                    break;
                default:
                    String setting = cmd.length() > 3 ? cmd.substring(3) : "";
                    if (cmd.startsWith("set")) {
                        camera.settings.put(setting, param);
                    } else if (cmd.startsWith("get") && camera.settings.containsKey(setting)) {
                        result = camera.settings.get(setting);
                    } else {
                        return MsgType.HI_FAILURE;
                    }
            }
        } catch (IOException | RuntimeException e) {
            return MsgType.HI_FAILURE;
        }
        data.putString(MsgType.HI_STR_RESULT, result);
        return MsgType.HI_SUCCESS;
    }

    /* the camera's Linux: a shell here, its output and errors the answer */
    private static String shell(String command) throws IOException {
        Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(output);
        }
        return output.toString();
    }

    /* 7 digits of 0-9 and A-C (base 13) from the last four address values, a byte each */
    private static String code(String[] address) {
        long value = 0;
        for (int i = address.length - 4; i < address.length; i++) {
            value = (value << 8) | (Integer.parseInt(address[i].trim()) & 0xff);
        }
        char[] code = new char[CODE_LENGTH];
        for (int i = CODE_LENGTH - 1; i >= 0; i--) {
            code[i] = CODE_DIGITS.charAt((int) (value % CODE_DIGITS.length()));
            value /= CODE_DIGITS.length();
        }
        return new String(code);
    }

    private void reset() {
        inited = false;
        eventsRegistered = false;
        devices.clear();
    }

    /* The camera's side. */

    public static void attachCamera(String name, String... services) {
        synchronized (HiStreaming.class) {
            cameras.put(name, new Camera(services));
        }
        deviceEvent(MsgType.HI_STR_DEVICE_ADD_CALLBACK, MsgType.HI_STM_EVENT_ADD_DEVICE, name);
    }

    public static void detachCamera(String name) {
        synchronized (HiStreaming.class) {
            cameras.remove(name);
            for (HiStreaming client : clients) {
                client.devices.values().removeIf(device -> device.name.equals(name));
            }
        }
        deviceEvent(MsgType.HI_STR_DEVICE_REMOVE_CALLBACK, MsgType.HI_STM_EVENT_REMOVE_DEVICE, name);
    }

    /* The SDK's service dies: every client loses its module, its events and its devices. */
    public static void serviceDead() {
        List<Callback> targets;
        synchronized (HiStreaming.class) {
            targets = eventListeners();
            for (HiStreaming client : clients) {
                client.reset();
            }
            clients.clear();
        }
        Bundle data = new Bundle();
        data.putInt(MsgType.HI_STR_EVENT, MsgType.HI_STM_EVENT_SERVICE_DEAD);
        for (Callback target : targets) {
            target.onCallback(MsgType.HI_STR_DEVICE_SERVICE_DEAD_CALLBACK, data);
        }
    }

    /* An AI result of camera name: to each client connected to it with AI events and a service subscribed. */
    public static void sendAiResult(String name, String json) {
        List<Callback> targets = new ArrayList<>();
        synchronized (HiStreaming.class) {
            for (HiStreaming client : clients) {
                for (Device device : client.devices.values()) {
                    if (device.name.equals(name) && device.connected && device.aiEvents
                            && !device.subscribed.isEmpty() && client.callback != null) {
                        targets.add(client.callback);
                    }
                }
            }
        }
        Bundle data = new Bundle();
        data.putString(MsgType.HI_STR_DEV_NAME, name);
        data.putString(MsgType.HI_STR_RESULT, json);
        for (Callback target : targets) {
            target.onCallback(MsgType.HI_STR_AI_DEVICE_CALLBACK, data);
        }
    }

    private static void deviceEvent(int type, int event, String name) {
        List<Callback> targets;
        synchronized (HiStreaming.class) {
            targets = eventListeners();
        }
        Bundle data = new Bundle();
        data.putInt(MsgType.HI_STR_EVENT, event);
        data.putString(MsgType.HI_STR_DEV_NAME, name);
        for (Callback target : targets) {
            target.onCallback(type, data);
        }
    }

    private static List<Callback> eventListeners() {
        List<Callback> targets = new ArrayList<>();
        for (HiStreaming client : clients) {
            if (client.eventsRegistered && client.callback != null) {
                targets.add(client.callback);
            }
        }
        return targets;
    }
}
