package com.example.tscdll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the TSC label printer library (no printer here). It has only the members that
 * PrintTask calls; it takes the port and commands as a printer would and keeps the text of every
 * label printed, so that a run can read the printed label's lines.
 */
public class TSCActivity {
    private static final List<List<String>> printedLabels = new ArrayList<>();

    private String port;
    private final List<String> buffer = new ArrayList<>();

    public void openport(String address) {
        port = address;
    }

    public void setup(int width, int height, int speed, int density, int sensor, int vertical, int offset) {
        buffer.clear();
    }

    public void clearbuffer() {
        buffer.clear();
    }

    public void sendcommand(String command) {
    }

    public void printerfont(int x, int y, String size, int rotation, int xMultiplication, int yMultiplication, String text) {
        buffer.add(text);
    }

    /** "-1" while no port is open, as the printer answers when it cannot be reached. */
    public String status() {
        return port == null ? "-1" : "00";
    }

    public void printlabel(int sets, int copies) {
        if (port == null) return;
        synchronized (printedLabels) {
            printedLabels.add(new ArrayList<>(buffer));
        }
        System.out.println("TSC label printed:\n  " + String.join("\n  ", buffer));
    }

    public void closeport(int timeout) {
        port = null;
    }

    /** Every label printed in this process, each as its text lines. */
    public static List<List<String>> getPrintedLabels() {
        synchronized (printedLabels) {
            return Collections.unmodifiableList(new ArrayList<>(printedLabels));
        }
    }
}
