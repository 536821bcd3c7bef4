/*
 * Prints an order as a text receipt on a TSC printer reached through a port opened by address.
 * printDocumentItems reloads the order through SchemaHelper, opens the port and builds the receipt
 * lines with getPrinterCommands. printData then sizes the label from those lines, sends each one
 * as a font command, checks the status, prints and closes the port. The static dbConnector is
 * assigned in printDocumentItems and read in getPrinterCommands, so that method depends on
 * printDocumentItems running first.
 */
package com.lanmerio.tradeagent.printer;

import android.content.Context;
import android.widget.Toast;

import com.example.tscdll.TSCActivity;
import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.OrderItem;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.utils.FileLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PrintTask {
    /**
     * Each PrintTask has its own printer connection object, and every port it opens is closed
     * within the same call.
     */
    private TSCActivity tscDll = new TSCActivity();
    /**
     * Static, so it is shared by all instances, and each print call replaces it with a connector
     * built from the caller's context.
     */
    private static SchemaHelper dbConnector;

    public boolean printDocumentItems(Order order, Context context) {
        boolean result = false;
        boolean opened = false;
        try {
            dbConnector = new SchemaHelper(context);
            // Reloads the order by its UUID, so the receipt shows the stored number, date and sum
            // rather than those in the passed object.
            Order reloadedOrder = dbConnector.getOrderByUUID(order.getUuid());
            FileLog.d("----------------------");
            FileLog.d("Printer: openport()");
            // The port is opened before the lines are built, so the opened flag lets the catch
            // block close it if building the lines fails.
            tscDll.openport("00:19:0E:A1:38:A0");
            opened = true;
            // Any exception from reloading, opening, building the lines or printing is logged,
            // closes an opened port and leaves result false, so the failure toast is shown.
            result = printData(getPrinterCommands(reloadedOrder));
        } catch (Exception e) {
            FileLog.e("Printer: " + e.toString());
            if (opened) tscDll.closeport(3000);
        }
        // The success toast uses the application context, while the failure toast uses the context
        // that was passed in.
        if (result) {
            Toast.makeText(context.getApplicationContext(), "Печать этикетки... ", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Ошибка печати этикетки", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    private boolean printData(List<PrinterCommand> data) {
        String status = "";
        // The label height comes from the scaled line heights, while the y offsets were built from
        // the unscaled ones.
        int printLabelHeight = getLabelHeight(data);
        tscDll.setup(70, printLabelHeight, 4, 4, 0, 0, 0);
        tscDll.clearbuffer();
        // Sets the code page so the Cyrillic text in the lines is sent as UTF-8.
        tscDll.sendcommand("CODEPAGE UTF-8\n");
        for (PrinterCommand printCommand: data) {
            // Every line starts at the same x of 5, takes its y and font size from its command,
            // and is sent in list order.
            tscDll.printerfont(5, printCommand.getY(), printCommand.getSize(), 0, 1, 1, printCommand.getText());
        }
        status = tscDll.status();
        FileLog.d("Printer: status = " + status);
        // A status of "-1" counts as failure: nothing is printed, the port is closed and false is
        // returned.
        if(status.equals("-1")) {
            tscDll.closeport(3000);
            return false;
        }
        tscDll.printlabel(1,1);
        tscDll.closeport(3000);
        FileLog.d("Printer: closeport()");
        return true;
    }

    private List<PrinterCommand> getPrinterCommands(Order order) throws Exception {
        List<PrinterCommand> printerCommands = new ArrayList<>();
        List<OrderItem> orderItems;
        DecimalFormat decimalFormat  = new DecimalFormat( "0.00" );
        int y = 0;
        // The three empty lines at the top advance y by 30 each, which leaves blank space above
        // the heading.
        printerCommands.add(new PrinterCommand(y, 30, "3", ""));
        y = y + 30;
        printerCommands.add(new PrinterCommand(y, 30, "3", ""));
        y = y + 30;
        printerCommands.add(new PrinterCommand(y, 30, "3", ""));
        y = y + 30;
        // Takes the first ten characters of the order date; a shorter date throws
        // StringIndexOutOfBoundsException, which the caller turns into a failed print.
        String bill = "Товарный чек: " + order.getOrderNumber() + " от " + order.getOrderDate().substring(0, 10);
        printerCommands.add(new PrinterCommand(y, 30, "3", bill));
        y = y + 30;
        String line = "----------------------------------------";
        printerCommands.add(new PrinterCommand(y, 24, "2", line));
        y = y + 24;
        try {
            orderItems = dbConnector.getOrderItemsByOrderUUID(order.getUuid());
            int num = 1;
            for (OrderItem orderItem : orderItems) {
                String stringNum = num + ". ";
                String qty = Integer.toString(orderItem.getWareCount());
                // Left-pads the count to 10 characters, so a count of 5 becomes nine spaces and
                // then 5, which keeps the columns aligned.
                while (qty.length() < 10) {
                    qty = " " + qty;
                }
                // The "0.00" pattern always gives two decimals, and the decimal separator comes
                // from the default locale.
                stringNum += qty + " \u0425 " + decimalFormat.format(orderItem.getWarePrice());
                String sum2 = " = " + decimalFormat.format(orderItem.getWareSum());
                // Pads to at least 8 characters: " = 1.00" has 7, so it gains one space, while " =
                // 12.50" is already 8 and is left as it is.
                while (sum2.length() < 8) {
                    sum2 = " " + sum2;
                }
                stringNum += sum2;
                line = stringNum;
                printerCommands.add(new PrinterCommand(y, 24, "2", line));
                y = y + 24;
                String name;
                // When the ware has an article, it is put in parentheses before the name.
                if (orderItem.getWare().getArticle().length() > 0) {
                    name = "(" + orderItem.getWare().getArticle() + ") " + orderItem.getWare().getName();
                } else {
                    name = orderItem.getWare().getName();
                }
                // Removes bold tags, because the printer would otherwise print them as literal
                // text.
                name = name.replace("<b>","").replace("</b>","");
                // Long names are wrapped into lines of 40 characters
                int lenString = 40;
                // For an 85-character name, 85/40 + 1 gives 3 lines: characters 0–40, 40–80 and
                // 80–85. An empty name still gives one blank line.
                int countLines = name.length()/lenString + 1;
                int lenEnd;
                for (int stringLine = 0; stringLine < countLines; stringLine++) {
                    lenEnd = (stringLine + 1) * lenString;
                    if (name.length() <= lenEnd) {
                        printerCommands.add(new PrinterCommand(y, 24, "2", name.substring(stringLine * lenString)));
                    } else {
                        printerCommands.add(new PrinterCommand(y, 24, "2", name.substring(stringLine * lenString, lenEnd)));
                    }
                    y = y + 24;
                }
                // A short empty line of height 18 separates one item from the next.
                printerCommands.add(new PrinterCommand(y, 18, "1", ""));
                y = y + 18;
                num++;
            }
            line = "----------------------------------------";
            printerCommands.add(new PrinterCommand(y, 24, "2", line));
            y = y + 24;
            String sumOrder = decimalFormat.format(order.getOrderSum());
            // Left-pads the total to 23 characters so it lines up at the right edge after the
            // label text.
            while (sumOrder.length() < 23) {
                sumOrder = " " + sumOrder;
            }
            String sumString = "ИТОГО СУММА:" + sumOrder;
            printerCommands.add(new PrinterCommand(y, 30, "3", sumString));
            y = y + 30;
            printerCommands.add(new PrinterCommand(y, 30, "3", ""));
            y = y + 30;
            printerCommands.add(new PrinterCommand(y, 30, "3", ""));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return printerCommands;
    }

    /**
     * For a one-item order with a short name, the seven height-30 lines scale to 39 each (273),
     * the four height-24 lines to 31 each (124) and the spacer to 23, giving 420, which is divided
     * by 10 to give 42.
     */
    private int getLabelHeight(List<PrinterCommand> data) {
        int result = 0;
        for (PrinterCommand printCommand: data) {
            result = result + printCommand.getHeight();
        }
        return result / 10;
    }
}
