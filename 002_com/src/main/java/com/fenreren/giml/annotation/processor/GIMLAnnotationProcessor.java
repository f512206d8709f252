/*
 * Annotation processor that turns each class annotated with @Element into a Description, checks
 * how its constructor, setters and child methods are annotated, and has DescriptionSourceGenerator
 * write one source file for each valid class. Each class is read by readDescription and its
 * helpers; every problem goes through error, which clears _valid, so a class with any error is
 * reported in full but generates nothing. _packagePending carries across rounds: the package class
 * is written in the first round that has no @Element classes, after every description of the
 * earlier rounds has been generated. Constructor, setter or child annotations placed in a class
 * without @Element are reported at the start of every round.
 */
package com.fenreren.giml.annotation.processor;

import com.fenreren.giml.annotation.processor.generator.DescriptionSourceGenerator;
import com.fenreren.giml.annotation.processor.model.Attribute;
import com.fenreren.giml.annotation.processor.model.Child;
import com.fenreren.giml.annotation.processor.model.Description;

import ej.giml.annotation.ElementAttribute;
import ej.giml.annotation.ElementChild;
import ej.giml.annotation.ElementConstructor;
import ej.giml.annotation.ElementRequiredAttribute;
import ej.giml.annotation.ElementSetter;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

/**
 * Reads the classes annotated with {@link ej.giml.annotation.Element} into {@link Description}s, and has
 * {@link DescriptionSourceGenerator} generate a description class for each of them, then the package class that loads
 * them and its service file.
 * <p>
 * The icons of an element are the files <code>&lt;SimpleClassName&gt;_16x16.png</code> and
 * <code>&lt;SimpleClassName&gt;_24x24.png</code> beside its class in the source path, when present.
 */
@SupportedAnnotationTypes("ej.giml.annotation.*")
public class GIMLAnnotationProcessor extends AbstractProcessor {
	private static final Logger LOGGER = Logger.getLogger(GIMLAnnotationProcessor.class.getName());

	/**
	 * Icons are looked up as the simple class name plus one of these suffixes, in the class's
	 * package.
	 */
	private static final String[] ICON_SUFFIXES = { "_16x16.png", "_24x24.png" };
	private static final String SETTER_PREFIX = "set";
	private static final String REFERENCE = "reference";
	private static final String STRING = String.class.getName();

	/**
	 * Created in init; the reflection exceptions thrown by its constructor are rethrown as
	 * IllegalStateException, which stops the processor.
	 */
	private DescriptionSourceGenerator _generator;
	/** <code>true</code> when descriptions were generated and their package was not. */
	private boolean _packagePending;
	/** <code>false</code> once an annotation used wrongly is reported on the element being read. */
	private boolean _valid;

	@Override
	public SourceVersion getSupportedSourceVersion() {
		return SourceVersion.latestSupported();
	}

	@Override
	public synchronized void init(final ProcessingEnvironment processingEnv) {
		super.init(processingEnv);
		try {
			_generator = new DescriptionSourceGenerator(processingEnv.getFiler());
		} catch (IllegalArgumentException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean process(final Set<? extends TypeElement> annotations, final RoundEnvironment roundEnv) {
		// Misplaced annotations are checked in every round, including rounds that contain no
		// element class.
		checkEnclosingElements(roundEnv);
		final Set<? extends Element> elements = roundEnv.getElementsAnnotatedWith(ej.giml.annotation.Element.class);
		try {
			for (final Element element : elements) {
				final Description description = readDescription((TypeElement) element);
				if (description != null) {
					LOGGER.info("Generating the description of " + description);
					// Each description is generated as soon as it is read, and the flag records
					// that the package class still has to be written.
					_generator.createDescriptionSource(description);
					_packagePending = true;
				}
			}
			// The round after the descriptions: every element has been read
			if (elements.isEmpty() && _packagePending) {
				// For example, round 1 reads Page and Text, and round 2 sees only the generated
				// sources, so it writes the package class once and clears the flag.
				_generator.createDescriptionPackageSource();
				_packagePending = false;
			}
		} catch (final IOException e) {
			// An I/O failure is reported as a compiler error rather than thrown, and the remaining
			// elements of this round are not generated.
			processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Cannot generate the descriptions: " + e);
		}
		// Returning true claims the ej.giml.annotation annotations, so no later processor is asked
		// to handle them.
		return true;
	}

	/**
	 * Reports the constructors and methods annotated in a class that is not an element.
	 */
	private void checkEnclosingElements(final RoundEnvironment roundEnv) {
		// Only these three annotations are checked; the enclosing element of an annotated
		// constructor or method is its class.
		for (final Class<? extends java.lang.annotation.Annotation> annotation : List.of(ElementConstructor.class, ElementSetter.class, ElementChild.class)) {
			for (final Element element : roundEnv.getElementsAnnotatedWith(annotation)) {
				if (element.getEnclosingElement().getAnnotation(ej.giml.annotation.Element.class) == null) {
					error(element, "@%s in a class that is not annotated with @Element", annotation.getSimpleName());
				}
			}
		}
	}

	private Description readDescription(final TypeElement type) {
		// Reset for each class; any error reported while reading it makes the method return null
		// after every check has run.
		_valid = true;
		if (type.getKind() != ElementKind.CLASS) {
			error(type, "@Element describes a class");
			return null;
		}
		final ej.giml.annotation.Element element = type.getAnnotation(ej.giml.annotation.Element.class);
		final String simpleName = type.getSimpleName().toString();

		final Description description = new Description();
		description.setName(element.name().isEmpty() ? simpleName : element.name());
		description.setRoot(element.root());
		description.setElementClassName(type.getQualifiedName().toString());
		// "MyButton" -> "My Button"
		description.setFriendlyName(element.friendlyName().isEmpty() ? simpleName.replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ") : element.friendlyName());
		// An empty description annotation is stored as null, so no description is recorded.
		description.setDescription(element.description().isEmpty() ? null : element.description());
		description.setIcon16(findIcon(type, simpleName + ICON_SUFFIXES[0]));
		description.setIcon24(findIcon(type, simpleName + ICON_SUFFIXES[1]));

		ExecutableElement elementConstructor = null;
		for (final ExecutableElement constructor : ElementFilter.constructorsIn(type.getEnclosedElements())) {
			if (constructor.getAnnotation(ElementConstructor.class) != null) {
				// Only the first annotated constructor is used; each further one is reported and
				// invalidates the class.
				if (elementConstructor != null) {
					error(constructor, "Only one constructor can be annotated with @ElementConstructor");
				} else {
					elementConstructor = constructor;
				}
			}
		}
		// Without an annotated constructor, as for Stack or Grid, the class has no constructor
		// attributes.
		if (elementConstructor != null) {
			for (final VariableElement parameter : elementConstructor.getParameters()) {
				// Every constructor parameter must carry one of the attribute annotations, and
				// constructor attributes come before the setter attributes.
				final Attribute attribute = readAttribute(parameter, true);
				if (attribute != null) {
					description.addAttribute(attribute);
				}
			}
		}

		for (final ExecutableElement method : ElementFilter.methodsIn(type.getEnclosedElements())) {
			final ElementSetter setter = method.getAnnotation(ElementSetter.class);
			// One method may carry both @ElementSetter and @ElementChild, and both are then read.
			if (setter != null) {
				readSetter(description, method, setter);
			}
			final ElementChild child = method.getAnnotation(ElementChild.class);
			if (child != null) {
				readChild(description, method, child);
			}
		}
		return _valid ? description : null;
	}

	private void readSetter(final Description description, final ExecutableElement method, final ElementSetter setter) {
		final String methodName = method.getSimpleName().toString();
		if (method.getParameters().size() != 1) {
			error(method, "@ElementSetter method '%s' must have one parameter", methodName);
			return;
		}
		String name = setter.name();
		if (name.isEmpty()) {
			final String prefix = setter.prefix().isEmpty() ? SETTER_PREFIX : setter.prefix();
			// For example "setB" with prefix "set" gives "b", while a method named just "set"
			// would give an empty name and is refused.
			if (!methodName.startsWith(prefix) || methodName.length() == prefix.length()) {
				error(method, "Cannot derive the attribute name of '%s' without its prefix '%s': give it a name", methodName, prefix);
				return;
			}
			// Only the first char is lowered, so "setURL" would give "uRL".
			name = decapitalize(methodName.substring(prefix.length()));
		}
		// Setter parameters are never reference attributes.
		final String clazz = attributeClass(method.getParameters().get(0), false);
		if (clazz != null) {
			description.addAttribute(new Attribute(name, clazz, methodName));
		}
	}

	private void readChild(final Description description, final ExecutableElement method, final ElementChild child) {
		final String methodName = method.getSimpleName().toString();
		final List<? extends VariableElement> parameters = method.getParameters();
		// The first parameter receives the child object, and any further parameters, such as the
		// key of Table.addRow, are attributes of that child.
		if (parameters.isEmpty()) {
			error(method, "@ElementChild method '%s' must have the child as first parameter", methodName);
			return;
		}
		if (child.cardinality() < 1) {
			error(method, "@ElementChild method '%s' must have a cardinality of 1 or more", methodName);
			return;
		}
		// The generated code calls prefix + Name (prefix alone for the default child): the prefix is what comes before the name
		final String name = child.name();
		final String suffix = name.trim().isEmpty() ? "" : capitalize(name);
		// For example addRow named "row" gives suffix "Row" and prefix "add", and add with no name
		// gives prefix "add"; Math.max keeps a method name shorter than the suffix from failing
		// here, and the check below then refuses it.
		final String prefix = child.prefix().isEmpty() ? methodName.substring(0, Math.max(0, methodName.length() - suffix.length())) : child.prefix();
		if (!methodName.equals(prefix + suffix) || prefix.isEmpty()) {
			error(method, "@ElementChild method '%s' must be named %s%s", methodName, child.prefix().isEmpty() ? "<prefix>" : child.prefix(), suffix);
			return;
		}
		final LinkedList<Attribute> attributes = new LinkedList<>();
		for (final VariableElement parameter : parameters.subList(1, parameters.size())) {
			final Attribute attribute = readAttribute(parameter, false);
			if (attribute != null) {
				attributes.add(attribute);
			}
		}
		// Erasure records a generic parameter under its raw class name.
		final TypeMirror childType = processingEnv.getTypeUtils().erasure(parameters.get(0).asType());
		description.addChild(new Child(name, prefix, child.cardinality(), child.ordered(), child.disabled(), attributes, childType.toString()));
	}

	/**
	 * Reads a parameter annotated with {@link ElementRequiredAttribute} or {@link ElementAttribute}.
	 */
	private Attribute readAttribute(final VariableElement parameter, final boolean isConstructorAttribute) {
		final ElementRequiredAttribute required = parameter.getAnnotation(ElementRequiredAttribute.class);
		final ElementAttribute optional = parameter.getAnnotation(ElementAttribute.class);
		// Exactly one of the two annotations must be present: both or neither is an error.
		if ((required == null) == (optional == null)) {
			error(parameter, "Parameter '%s' must be annotated with either @ElementRequiredAttribute or @ElementAttribute", parameter.getSimpleName());
			return null;
		}
		final String clazz = attributeClass(parameter, required != null ? required.reference() : optional.reference());
		if (clazz == null) {
			return null;
		}
		final String annotatedName = required != null ? required.name() : optional.name();
		// Without an explicit name, the attribute takes the parameter's name from the source.
		final String name = annotatedName.isEmpty() ? parameter.getSimpleName().toString() : annotatedName;
		if (required != null) {
			return new Attribute(name, clazz, isConstructorAttribute);
		}
		try {
			// The default is kept both as written and as a Java literal; normalize throws
			// IllegalArgumentException (NumberFormatException is one) when the default does not
			// fit the type.
			return new Attribute(name, optional.defaultValue(), normalize(optional.defaultValue(), clazz), clazz, isConstructorAttribute);
		} catch (final IllegalArgumentException e) {
			error(parameter, "Default value '%s' of '%s' is not a valid %s", optional.defaultValue(), name, clazz);
			return null;
		}
	}

	/**
	 * Returns the class of an attribute: a primitive type, java.lang.String, or "reference".
	 */
	private String attributeClass(final VariableElement parameter, final boolean reference) {
		final TypeMirror type = parameter.asType();
		// Primitive kinds are lowercased, so INT gives "int"; other types use their full name,
		// such as java.lang.String.
		final String name = type.getKind().isPrimitive() ? type.getKind().name().toLowerCase() : type.toString();
		if (reference) {
			if (name.equals(STRING)) {
				return REFERENCE;
			}
			error(parameter, "Reference '%s' must be a %s", parameter.getSimpleName(), STRING);
		} else if (name.equals(STRING) || (type.getKind().isPrimitive() && !name.equals("char"))) {
			return name;
		} else {
			error(parameter, "Attribute '%s' has the unsupported type %s", parameter.getSimpleName(), name);
		}
		return null;
	}

	/**
	 * Returns the Java literal of a default value.
	 *
	 * @throws IllegalArgumentException if the value is not valid for the class.
	 */
	static String normalize(final String value, final String clazz) {
		// The decode methods also accept hex, so "0x10" for an int gives "16"; "1" for a float
		// gives "1.0f"; and "TRUE" for a boolean gives "true".
		switch (clazz) {
		case "boolean":
			if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
				throw new IllegalArgumentException(value);
			}
			return value.toLowerCase();
		case "byte":
			return "(byte) " + Byte.decode(value);
		case "short":
			return "(short) " + Short.decode(value);
		case "int":
			return Integer.decode(value).toString();
		case "long":
			return Long.decode(value) + "L";
		case "float":
			return Float.parseFloat(value) + "f";
		case "double":
			return Double.parseDouble(value) + "d";
		default:
			final StringBuilder literal = new StringBuilder("\"");
			for (final char c : value.toCharArray()) {
				if (c == '"' || c == '\\') {
					literal.append('\\').append(c);
				} else if (c < ' ' || c > '~') {
					literal.append(String.format("\\u%04x", (int) c));
				} else {
					literal.append(c);
				}
			}
			return literal.append('"').toString();
		}
	}

	private FileObject findIcon(final TypeElement type, final String name) {
		final PackageElement pkg = processingEnv.getElementUtils().getPackageOf(type);
		try {
			// Opening the stream proves the file exists; a missing file, or a source path location
			// the Filer does not support, gives null.
			final FileObject icon = processingEnv.getFiler().getResource(StandardLocation.SOURCE_PATH, pkg.getQualifiedName(), name);
			try (InputStream stream = icon.openInputStream()) {
				return icon;
			}
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	private void error(final Element element, final String format, final Object... arguments) {
		// Clearing _valid here is what makes readDescription drop the class being read.
		_valid = false;
		processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, String.format(format, arguments), element);
	}

	private static String capitalize(final String name) {
		// Called only with a non-blank name, since substring(0, 1) needs at least one char.
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	private static String decapitalize(final String name) {
		// Called only after the prefix check, which guarantees at least one char.
		return name.substring(0, 1).toLowerCase() + name.substring(1);
	}
}
