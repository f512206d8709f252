package com.fenreren.giml.annotation.processor.ant;

import java.io.File;
import java.util.logging.SimpleFormatter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;

/**
 * Ant task that compiles the source path with a forked javac so the annotation processors on the
 * classpath write generated sources into destdir.
 */
public class GIMLAnnotationProcessorTask extends Task {
	private static final String ANT_TASK_NAME = "codegeneration";

	// -s - Specify where to place generated source files.
	private static final String GENERATED_SOURCES_OUTPUT_DIR_OPTION = "-s";
	// default logging output format
	private static final String SIMPLEFORMATTER_CLASS_NAME = SimpleFormatter.class.getCanonicalName();

	// %4$: Level
	private static final String LOG_FORMATTER_FORMAT = "%4$-6s %5$s%6$s%n";

	private Javac _javacTask;

	private File _destDir; //Destination directory where generated classes will be put.
	private Reference _sourcePathReference; //Reference defining the source path.
	private Reference _classpathReference; //Reference defining the classpath, which must include the Java compiler.
	private String _encoding;

	/**
	 * Get the name of the task.
	 */
	@Override
	public String getTaskName() {
		return ANT_TASK_NAME;
	}

	/**
	 * The task execute method.
	 */
	@Override
	public void execute() throws BuildException {
		// Every failure is wrapped in a new BuildException, including the missing-attribute checks
		// below.
		try {
			super.execute();
			if (_destDir == null) {
				throw new BuildException("'destdir' attribute must be set.");
			}
			if (_sourcePathReference == null) {
				throw new BuildException("'sourcepathref' attribute must be set.");
			}
			if (_classpathReference == null) {
				throw new BuildException("'classpathref' attribute must be set.");
			}
			_javacTask = new Javac();
			_javacTask.setProject(getProject());

			// for generated sources output dir
			String compilerOptGenerated = GENERATED_SOURCES_OUTPUT_DIR_OPTION + " " + "\"" + _destDir.getAbsolutePath() + "\"";
			// The quotes keep a destination path that contains spaces as one argument when Ant
			// splits the line.
			createCompilerArg(compilerOptGenerated);
			// add jvm option for default logging format
			String compiledOptDefaultLogging = "-J-D" + SIMPLEFORMATTER_CLASS_NAME + ".format=\"" + LOG_FORMATTER_FORMAT + "\"";
			// -J hands the system property to the JVM running javac, so processor log records
			// print as the level padded to six characters, the message and any stack trace, e.g.
			// "INFO   generated". It takes effect only because javac is forked.
			createCompilerArg(compiledOptDefaultLogging);
			_javacTask.setFork(true);
			if (this._encoding != null) {
				_javacTask.setEncoding(this._encoding);
			}
			// Leaves Ant's own jars off the compile classpath, so only classpathref is used.
			_javacTask.setIncludeantruntime(false);

			// set refs
			Path sourcePath = new Path(getProject());
			sourcePath.setRefid(_sourcePathReference);

			Path classpath = new Path(getProject());
			classpath.setRefid(_classpathReference);

			_javacTask.setSrcdir(sourcePath);
			_javacTask.setClasspath(classpath);
			_javacTask.setCreateMissingPackageInfoClass(false);
			// Output from the nested javac is logged under the same task name as this task.
			_javacTask.setTaskName(getTaskName());
			_javacTask.execute();
		} catch (Throwable e) {
			throw new BuildException(e);
		}
	}

	/*
	 * Schema of task parameter
	 */
	public void setClasspathRef(Reference r) {
		_classpathReference = r;
	}

	public void setDestDir(File destDir) {
		_destDir = destDir;
	}

	public void setEncoding(String encoding) {
		_encoding = encoding;
	}

	public void setSourcepathRef(Reference r) {
		_sourcePathReference = r;
	}

	private void createCompilerArg(final String value) {
		// create a compiler argument considering specific compiler argument implementation
		final Javac.ImplementationSpecificArgument arg = _javacTask.createCompilerArg();
		arg.setLine(value);
	}
}
