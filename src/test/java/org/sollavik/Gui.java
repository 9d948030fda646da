/*
 * Every lookup runs on the event thread through onEdt, and waitFor polls a condition every 100 ms
 * until it holds or the timeout passes, failing with the texts of each showing window. Components
 * are found by walking the container tree recursively and matching their visible text, so tests
 * address dialogs, buttons and menu items by localized labels; field reads private state by
 * reflection.
 */
package org.sollavik;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the windows of the program as a user would: finds dialogs and components, clicks and
 * types on the event thread. A click that opens a modal dialog is posted with {@link #later}, so
 * the test thread does not block on it.
 */
public final class Gui {

	/**
	 * Milliseconds waitFor keeps polling before it fails, here 20 seconds.
	 */
	private static final long TIMEOUT = 20000;

	private Gui() {
	}

	public static <T> T onEdt(final Callable<T> callable) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return callable.call();
		}
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> problem = new AtomicReference<Exception>();
		// On the event thread invokeAndWait would throw, hence the direct call above; here the
		// test thread blocks until the callable ran, and the references carry its result or
		// exception back so it is rethrown on the test thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(callable.call());
				} catch (Exception e) {
					problem.set(e);
				}
			}
		});
		if (problem.get() != null) {
			throw problem.get();
		}
		return result.get();
	}

	public static void later(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		// The condition is checked before the deadline, so one that already holds never sleeps;
		// failure comes only once more than TIMEOUT ms have passed.
		while (!onEdt(() -> condition.holds())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; open windows: " + describeWindows());
			}
			Thread.sleep(100);
		}
	}

	/** Waits for a showing dialog that holds the given text, in a label, an option pane or its title. */
	public static Dialog dialog(final String text) throws Exception {
		final AtomicReference<Dialog> found = new AtomicReference<Dialog>();
		waitFor("a dialog with '" + text + "'", () -> {
			for (Window window : Window.getWindows()) {
				// Only showing dialogs count, so a hidden dialog from an earlier step is not
				// matched; the first match in Window.getWindows order wins.
				if (window instanceof Dialog && window.isShowing() && texts(window).contains(text)) {
					found.set((Dialog) window);
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	public static void waitClosed(final Window window) throws Exception {
		waitFor("the dialog to close", () -> !window.isShowing());
	}

	/** The texts a user reads in a window: title, labels, buttons, option pane messages. */
	public static String texts(Window window) {
		StringBuilder texts = new StringBuilder();
		if (window instanceof Dialog) {
			texts.append(((Dialog) window).getTitle()).append('\n');
		}
		// Each component adds at most one text, tested as label, button, option pane, then text
		// component.
		for (Component component : all(window, Component.class)) {
			if (component instanceof JLabel) {
				texts.append(((JLabel) component).getText()).append('\n');
			} else if (component instanceof AbstractButton) {
				texts.append(((AbstractButton) component).getText()).append('\n');
			} else if (component instanceof JOptionPane) {
				texts.append(((JOptionPane) component).getMessage()).append('\n');
			} else if (component instanceof JTextComponent) {
				texts.append(((JTextComponent) component).getText()).append('\n');
			}
		}
		return texts.toString();
	}

	public static <T extends Component> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(all((Container) component, type));
			}
		}
		return found;
	}

	public static AbstractButton button(Container container, String text) {
		for (AbstractButton button : all(container, AbstractButton.class)) {
			// The comparison is exact and case-sensitive; the first button in depth-first tree
			// order wins.
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button '" + text + "'");
	}

	public static JMenuItem menuItem(JMenuBar menuBar, String text) {
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			// Only the direct items of each top-level menu are searched, not the items of
			// submenus.
			for (Component item : menuBar.getMenu(i).getMenuComponents()) {
				if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
					return (JMenuItem) item;
				}
			}
		}
		throw new AssertionError("no menu item '" + text + "'");
	}

	/** Clicks a button of a dialog and waits for it to close. */
	public static void close(Dialog dialog, String buttonText) throws Exception {
		final AbstractButton button = button(dialog, buttonText);
		// Posting the click returns at once; waitClosed then polls until the dialog is hidden, so
		// the test resumes only after the click took effect.
		later(() -> button.doClick());
		waitClosed(dialog);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's exact class, not its superclasses; the cast
		// is unchecked, so a wrong T fails only where the value is used.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	private static String describeWindows() {
		StringBuilder windows = new StringBuilder();
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				// Newlines become | so each window's texts stay on one line of the failure
				// message.
				windows.append('[').append(texts(window).replace('\n', '|')).append("] ");
			}
		}
		return windows.toString();
	}
}
