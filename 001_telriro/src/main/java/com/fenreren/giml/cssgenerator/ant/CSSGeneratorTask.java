/*
 * Runs an Ant build step that turns a list of CSS files into generated output through
 * CssGenerator. Ant fills the fields through the setters, and then execute checks the inputs,
 * parses every file in list order and writes into the output directory. Any exception from the
 * generator is rethrown as a BuildException.
 */
package com.fenreren.giml.cssgenerator.ant;

import telriro.CssGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;

public class CSSGeneratorTask extends Task {
    /**
     * Raw list of File objects, filled only by setCSSFilesRef; each call appends, so several
     * references add up and duplicate paths are kept.
     */
    private final List _cssFiles;
    private String _generatedPackageName;
    private String _generatedClassName;
    private String _generatedMethodName;
    private File _outputDirectory;

    public CSSGeneratorTask() {
        super();

        _cssFiles = new ArrayList();
    }

    @Override
    public void execute() {
        super.execute();

        // Validates the CSS files to parse
        for( final File f : (List<File>) _cssFiles ) {
            if( !f.exists() ) {
                throw new BuildException( String.format( "File %s does not exist", f.getAbsolutePath() ) );
            }
            if( !f.isFile() ) {
                throw new BuildException( String.format( "%s does not denote a file path", f.getAbsolutePath() ) );
            }
        }
        // Validates the output directory
        if( _outputDirectory == null ) {
            throw new BuildException( "outputDir must be set." );
        }
        try {
            final CssGenerator styleSheetGenerator;

            styleSheetGenerator = new CssGenerator();
            // A null name means the attribute was not given, so the generator keeps its own
            // setting.
            if( _generatedPackageName != null ) {
                styleSheetGenerator.setTargetPackage( _generatedPackageName );
            }
            if( _generatedClassName != null ) {
                styleSheetGenerator.setClassName( _generatedClassName );
            }
            if( _generatedMethodName != null ) {
                styleSheetGenerator.setMethodName( _generatedMethodName );
            }
            // Analyzes each CSS file
            for( final File f : (List<File>) _cssFiles ) {
                styleSheetGenerator.parseStyleSheet( f );
            }
            // generate is called only after all sheets have been parsed into the same generator.
            styleSheetGenerator.generate( _outputDirectory );
        } catch( final Exception x ) {
            // Checked and unchecked exceptions alike become a BuildException carrying the cause.
            throw new BuildException( x );
        }
    }

    public void setGeneratedPackageName( final String value ) {
        _generatedPackageName = value;
    }

    public void setGeneratedClassName( final String value ) {
        _generatedClassName = value;
    }

    public void setGeneratedMethodName( final String value ) {
        _generatedMethodName = value;
    }

    public void setOutputDir( final File value ) {
        _outputDirectory = value;
    }

    public void setCSSFilesRef( final Reference value ) {
        final Path filePath;

        // The Path is bound to the task's project so that setRefid can look up the referenced
        // path; list() returns its entries as file name strings.
        filePath = new Path( getProject() );
        filePath.setRefid( value );
        for( final String filename : filePath.list() ) {
            _cssFiles.add( new File( filename ) );
        }
    }
}
