package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.FutureTask;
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
  private static final Set<JOptionPane> answered = Collections.newSetFromMap(new WeakHashMap<>());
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
        if (answered.add(pane))
          messages.add(String.valueOf(pane.getMessage()));
        // A box shown again resets its value, and an equal value closes nothing, so clear it first.
        pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
        pane.setValue(answer);
      }
    }
  }

  private static JOptionPane find(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JOptionPane)
        return (JOptionPane) child;
      JOptionPane pane = child instanceof Container ? find((Container) child) : null;
      if (pane != null)
        return pane;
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

  /** A handler of the code under test. */
  public interface Step {
    void run() throws Exception;
  }

  /** Runs the handler on the event thread, as a click does, and waits until it returns. */
  public static void run(Step handler) throws Exception {
    FutureTask<Object> task = task(handler);
    SwingUtilities.invokeAndWait(task);
    task.get();
  }

  /** Runs a handler that opens a modal window on the event thread, without waiting for it. */
  public static void open(Step handler) {
    SwingUtilities.invokeLater(task(handler));
  }

  private static FutureTask<Object> task(Step handler) {
    return new FutureTask<>(() -> {
      handler.run();
      return null;
    });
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
