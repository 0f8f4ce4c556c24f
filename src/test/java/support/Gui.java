package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Answers every message box (JOptionPane) that the code under test shows and records its text, so
 * that modal boxes never block a test.
 */
public class Gui {
  public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
  /** The button pressed in each box: JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION. */
  public static volatile int answer = JOptionPane.OK_OPTION;

  static {
    Thread answerer = new Thread(() -> {
      while (true) {
        try {
          Thread.sleep(50);
          SwingUtilities.invokeAndWait(Gui::answerBoxes);
        } catch (Exception e) {
        }
      }
    });
    answerer.setDaemon(true);
    answerer.start();
  }

  /** Forgets the texts recorded so far and answers OK again. */
  public static void reset() {
    messages.clear();
    answer = JOptionPane.OK_OPTION;
  }

  private static void answerBoxes() {
    for (Window w : Window.getWindows()) {
      JOptionPane pane = w.isShowing() && w instanceof JDialog ? find(((JDialog) w).getContentPane()) : null;
      if (pane != null) {
        messages.add(String.valueOf(pane.getMessage()));
        pane.setValue(answer);
      }
    }
  }

  private static JOptionPane find(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JOptionPane)
        return (JOptionPane) child;
      if (child instanceof Container && find((Container) child) != null)
        return find((Container) child);
    }
    return null;
  }

  /** Disposes every window. */
  public static void closeAll() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
    });
  }

  /** Types the text into the field over what it holds, key by key, as a user does. */
  public static void type(JTextField field, String text) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      field.selectAll();
      for (char c : text.toCharArray()) {
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, c));
      }
    });
  }

  /** Runs a handler that opens a modal window on a thread of its own; returns that thread. */
  public static Thread open(Callable<?> handler) {
    Thread t = new Thread(() -> {
      try {
        handler.call();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    t.start();
    return t;
  }

  /** Waits up to 20 seconds for the first showing window of the type. */
  public static <T extends Window> T window(Class<T> type) {
    until(() -> showing(type) != null);
    return showing(type);
  }

  private static <T extends Window> T showing(Class<T> type) {
    for (Window w : Window.getWindows())
      if (w.isShowing() && type.isInstance(w))
        return type.cast(w);
    return null;
  }

  /** Waits up to 20 seconds for the condition; fails the test when it never holds. */
  public static void until(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting");
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
