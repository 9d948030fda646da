/*
 * Lets a file chooser show directories, so the user can browse into them, and XML files, under a
 * localized description.
 */
package org.sollavik.ui.views.workouts;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

import org.sollavik.engine.Engine;

/**
 * File chooser filter that shows directories and XML files.
 */
public class FilterXML extends FileFilter {

	@Override
	public boolean accept(File m_file) {
		// Locale.US keeps lowercasing independent of the user's locale, so ".XML" matches too.
		return m_file.isDirectory() || m_file.getName().toLowerCase(Locale.US).endsWith(".xml");
	}

	@Override
	public String getDescription() {
		return Engine.getI18nMessage("XmlFiles");
	}
}
