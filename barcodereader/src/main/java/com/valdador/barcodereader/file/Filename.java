/*
 * Builds an output file name by filling the template with PropertyResolver and then, when a
 * pattern is set, rewriting every match of it with the mask.
 */
package com.valdador.barcodereader.file;

import com.valdador.barcodereader.support.PropertyResolver;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;

public class Filename {
	
	private String template;
	private Pattern pattern;
	private String mask;
	
	/**
	 * The template must not be blank, and the mask is required only when a pattern is given.
	 */
	public Filename(String template, Pattern pattern, String mask) {
		Validate.notBlank(template);
		if (pattern != null) {
			Validate.notBlank(mask, "Filename mask is required with given pattern");
		}
			
		this.template = template;
		this.pattern = pattern;
		this.mask = mask;
	}

	public String getTemplate() {
		return template;
	}
	
	public Pattern getPattern() {
		return pattern;
	}

	public String getMask() {
		return mask;
	}

	public String resolve(Properties properties) {
		// A null map resolves the template against empty properties.
		if (properties == null) {
			properties = new Properties();
		}
		String resolved = PropertyResolver.resolve(template, properties);
		if (pattern != null) {
			Matcher matcher = pattern.matcher(resolved);
			// The mask follows Matcher.replaceAll rules, so $1 refers to a group; pattern \s+ with
			// mask _ turns my scan.pdf into my_scan.pdf.
			resolved = matcher.replaceAll(mask);
		}
		return resolved;
	}
}
