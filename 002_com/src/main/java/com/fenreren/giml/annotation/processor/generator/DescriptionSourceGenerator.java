package com.fenreren.giml.annotation.processor.generator;

import com.fenreren.giml.annotation.processor.model.Description;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.processing.Filer;
import javax.tools.FileObject;
import javax.tools.JavaFileObject;
import javax.tools.StandardLocation;

/**
 * Define the source generator for a Description object
 */
public class DescriptionSourceGenerator {
	private static final String SERVICES_PACKAGE_NAME = "META-INF/services";
	private static final String GENERATED_PACKAGE_NAME = "com.fenreren.giml.description.generated";
	private static final String DESCRIPTION_PACKAGE_CLASS_NAME = "GeneratedDescriptionPackage";
	/**
	 * Class names are collected across createDescriptionSource calls.
	 * createDescriptionPackageSource must run only after the last of them.
	 */
	private final Filer _filer;
	private final TemplateHelper _st;
	private final List<String> _descriptionClassNames;
	
	/**
	 * Create the source generator.
	 * 
	 * @param filer
	 *            the filer.
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	public DescriptionSourceGenerator(final Filer filer) throws IllegalArgumentException, IllegalAccessException {
		_filer = filer;
		// create template helper
		_st = new TemplateHelper();
		//init descriptions class names
		_descriptionClassNames = new ArrayList<String>();
	}

	/**
	 * Create a class description source from <i>description</i>
	 * 
	 * @param description
	 *            the description.
	 * @throws IOException
	 */
	public void createDescriptionSource(final Description description) throws IOException {
		// add description class name to descriptions list
		_descriptionClassNames.add(getClassName(description));
		
		// Generate description
		final JavaFileObject sourceFile = _filer.createSourceFile(getFullyQualifiedName(description));

		try (final PrintWriter writer = new PrintWriter(sourceFile.openWriter())) {
			final String className = getClassName(description);

			writer.print(_st.generateClassDescription(description, GENERATED_PACKAGE_NAME, className));
		}

		// Unlike the class name, the tag keeps spaces, hyphens and underscores. For example,
		// "Tool-Bar" becomes "tool-bar_16x16.png".
		final String tag = description.getName().toLowerCase();

		final FileObject icon16 = description.getIcon16();
		if (icon16 != null) {
			// The Filer rejects a second resource with the same name in a run, so two descriptions
			// whose lowercased names match cannot both carry icons.
			final FileObject output = _filer.createResource(StandardLocation.SOURCE_OUTPUT, GENERATED_PACKAGE_NAME, tag + "_16x16.png");
			copy(icon16, output);
		}

		final FileObject icon24 = description.getIcon24();
		if (icon24 != null) {
			final FileObject output = _filer.createResource(StandardLocation.SOURCE_OUTPUT, GENERATED_PACKAGE_NAME, tag + "_24x24.png");
			copy(icon24, output);
		}
	}

	/**
	 * Copy an image file into the file system
	 * 
	 * @param input
	 *            the input file
	 * @param output
	 *            the output file
	 * @throws IOException
	 */
	private void copy(final FileObject input, final FileObject output) throws IOException {
		try (final InputStream reader = input.openInputStream();
				final OutputStream writer = output.openOutputStream()) {
			// The last read may fill the buffer only partly, so only length bytes are written. A
			// return of -1 marks the end of the input.
			final byte[] buffer = new byte[1024];
			while (true) {
				final int length = reader.read(buffer);
				if (length == -1) {
					break;
				}
				writer.write(buffer, 0, length);
			}
		}
	}
	
	/**
	 * Create a source that will aggregate all class descriptions in a single package
	 * After createDescriptionSource has been called for each parsed element of the processed file.
	 * To be called only after all class descriptions has been processed.
	 * 
	 * @throws IOException
	 */
	public void createDescriptionPackageSource() throws IOException{
		// With no descriptions collected, neither the package class nor the service file is
		// written.
		if(_descriptionClassNames.size() > 0){
			// Generate descriptionPackage
			final JavaFileObject sourceFile = _filer.createSourceFile(getFullyQualifiedName(DESCRIPTION_PACKAGE_CLASS_NAME));
	
			try (final PrintWriter writer = new PrintWriter(sourceFile.openWriter())) {
				writer.print(_st.generateClassDescriptionPackage(_descriptionClassNames, GENERATED_PACKAGE_NAME, DESCRIPTION_PACKAGE_CLASS_NAME));
			}
			
			// Generate service descriptor
			final FileObject serviceFile = _filer.createResource(StandardLocation.SOURCE_OUTPUT, "", SERVICES_PACKAGE_NAME +  "/" + ClassName.GIML_DESCRIPTIONPACKAGE);
			
			try (final PrintWriter writer = new PrintWriter(serviceFile.openWriter())) {
				writer.print(_st.generateServiceDescriptionPackage(GENERATED_PACKAGE_NAME, DESCRIPTION_PACKAGE_CLASS_NAME));
			}
		}
	}
	

	private String getFullyQualifiedName(final Description description) {
		return getFullyQualifiedName(getClassName(description));
	}
	
	private String getFullyQualifiedName(final String className){
		return GENERATED_PACKAGE_NAME.concat(".").concat(className);
	}

	/**
	 * Example: "tool bar_x" becomes "ToolbarxDescription". Only the first letter is changed. A
	 * name left empty after removal makes substring throw.
	 */
	private String getClassName(final Description description) {
		String name = description.getName();
		// Remove whitespaces
		name = name.replaceAll("\\s", "");
		// Remove hyphens and underscores
		name = name.replaceAll("[\\-_]", "");
		// Capitalize the first letter
		name = name.substring(0, 1).toUpperCase() + name.substring(1);
		// Append "Description"
		name += "Description";

		return name;
	}
}
