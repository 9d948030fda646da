/*
 * Stand-in for the NetBeans wizard library, which no registry reachable here serves: only what
 * the startup wizard of SollaVik calls. Shows the pages in order in a modal dialog with Back,
 * Next, Finish and Cancel, and hands the settings of the named components to the producer.
 */
package org.netbeans.spi.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public final class Wizard {

	private final String title;
	private final WizardPage[] pages;
	private final WizardPage.WizardResultProducer producer;

	private JDialog dialog;
	private JLabel descriptionLabel;
	private JLabel problemLabel;
	private JButton backButton;
	private JButton nextButton;
	private JButton finishButton;
	private int current;
	private Object result;

	Wizard(String title, WizardPage[] pages, WizardPage.WizardResultProducer producer) {
		this.title = title;
		this.pages = pages;
		this.producer = producer;
	}

	/**
	 * Shows the wizard and blocks until it is closed.
	 * 
	 * @return what the producer's finish returned, or null when the wizard was cancelled
	 */
	public Object show() {
		result = null;
		current = 0;
		dialog = new JDialog((java.awt.Frame) null, title, true);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		final CardLayout cards = new CardLayout();
		final JPanel pagesPanel = new JPanel(cards);
		for (int i = 0; i < pages.length; i++) {
			pagesPanel.add(pages[i], String.valueOf(i));
			listen(pages[i], pages[i]);
		}
		descriptionLabel = new JLabel();
		descriptionLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		problemLabel = new JLabel(" ");
		backButton = new JButton("< Back");
		nextButton = new JButton("Next >");
		finishButton = new JButton("Finish");
		JButton cancelButton = new JButton("Cancel");
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				current--;
				cards.show(pagesPanel, String.valueOf(current));
				update(null, null);
			}
		});
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				current++;
				cards.show(pagesPanel, String.valueOf(current));
				update(null, null);
			}
		});
		finishButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finish();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		JPanel south = new JPanel(new BorderLayout());
		south.add(problemLabel, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);
		dialog.getContentPane().add(descriptionLabel, BorderLayout.NORTH);
		dialog.getContentPane().add(pagesPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(south, BorderLayout.SOUTH);
		Object sidebar = UIManager.get("wizard.sidebar.image");
		if (sidebar instanceof Image) {
			dialog.getContentPane().add(new JLabel(new ImageIcon((Image) sidebar)), BorderLayout.WEST);
		}
		update(null, null);
		dialog.setSize(700, 450);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		return result;
	}

	private void listen(Container container, final WizardPage page) {
		for (final Component component : container.getComponents()) {
			if (component instanceof AbstractButton) {
				((AbstractButton) component).addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						update(component, e);
					}
				});
			} else if (component instanceof JTextComponent) {
				((JTextComponent) component).getDocument().addDocumentListener(new DocumentListener() {
					public void insertUpdate(DocumentEvent e) {
						update(component, e);
					}

					public void removeUpdate(DocumentEvent e) {
						update(component, e);
					}

					public void changedUpdate(DocumentEvent e) {
						update(component, e);
					}
				});
			} else if (component instanceof Container) {
				listen((Container) component, page);
			}
		}
	}

	private void update(Component component, Object event) {
		WizardPage page = pages[current];
		String problem = page.validateContents(component, event);
		descriptionLabel.setText(page.getDescription());
		problemLabel.setText(problem == null ? " " : problem);
		boolean last = current == pages.length - 1;
		backButton.setEnabled(current > 0);
		nextButton.setEnabled(problem == null && !last);
		finishButton.setEnabled(problem == null && last);
	}

	private Map<String, Object> settings() {
		Map<String, Object> settings = new HashMap<String, Object>();
		for (WizardPage page : pages) {
			collect(page, settings);
		}
		return settings;
	}

	private void collect(Container container, Map<String, Object> settings) {
		for (Component component : container.getComponents()) {
			String name = component.getName();
			if (component instanceof AbstractButton && name != null) {
				settings.put(name, Boolean.valueOf(((AbstractButton) component).isSelected()));
			} else if (component instanceof JPasswordField && name != null) {
				settings.put(name, new String(((JPasswordField) component).getPassword()));
			} else if (component instanceof JTextComponent && name != null) {
				settings.put(name, ((JTextComponent) component).getText());
			} else if (component instanceof Container) {
				collect((Container) component, settings);
			}
		}
	}

	private void finish() {
		try {
			result = producer.finish(settings());
			dialog.dispose();
		} catch (WizardException e) {
			problemLabel.setText(e.getMessage());
		}
	}

	private void cancel() {
		if (producer.cancel(settings())) {
			result = null;
			dialog.dispose();
		}
	}
}
