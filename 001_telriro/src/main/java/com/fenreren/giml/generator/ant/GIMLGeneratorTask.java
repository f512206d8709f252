/*
 * Runs an Ant build step that compiles a root GIML document and its module includes into a model,
 * generates Java code from that model, and then runs the CSS generator into the same output
 * directory. execute first checks the root file, the include directories and the output directory.
 * It then reads and compiles the document with DocumentReader, builds the GIML document, compacts
 * it, resolves its templates and passes the result to CodeGenerator. Most attribute setters write
 * straight into one shared ParserOptions, which is only read when execute hands it to the reader.
 * The CSS step starts only if code generation did not throw.
 */
package com.fenreren.giml.generator.ant;

import telriro.CssGenerator;
import telriro.CodeGenerator;
import com.fenreren.giml.xml.model.Document;
import telriro.DocumentReader;
import telriro.ParserOptions;
import com.fenreren.giml.model.GIMLModelFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;

public class GIMLGeneratorTask extends Task {
    /**
     * Created once in the constructor, changed by the attribute setters, and passed to
     * DocumentReader in execute.
     */
    private final ParserOptions _parserOptions;
    private File _rootGIMLFile;
    private File _moduleDirectory;
    /**
     * Holds the directories from setModuleIncludeDirs; execute appends the module directory to it
     * when one is set.
     */
    private List _moduleIncludeDirectories;
    private File _outputDirectory;
    private final List _cssFiles;

    public GIMLGeneratorTask() {
        super();

        _parserOptions = new ParserOptions();
        _moduleIncludeDirectories = new ArrayList();
        _cssFiles = new ArrayList();
    }

    @Override
    public void execute() {
        super.execute();

        // Validates the root GIML file to parse
        if( _rootGIMLFile == null ) {
            throw new BuildException( "root must be set." );
        }
        // fileExists needs the path to exist and to be a regular file, so a directory given as
        // root is rejected here.
        if( !fileExists( _rootGIMLFile ) ) {
            throw new BuildException(
                String.format( "'%s' does not exist or does not denote a file path.", _rootGIMLFile.getAbsolutePath() ) );
        }
        // If the module directory is set, it is added to the include paths.
        if( _moduleDirectory != null ) {
            // The module directory is appended after any directories from the reference, so it
            // comes last in the list given to DocumentReader.
            _moduleIncludeDirectories.add( _moduleDirectory );
        }
        // Validates the module paths
        for( final File f : (List<File>) _moduleIncludeDirectories ) {
            if( !directoryExists( f ) ) {
                throw new BuildException(
                    String.format( "'%s' does not exist or does not denote a directory path.", f.getAbsolutePath() ) );
            }
        }
        // Validates the output directory
        if( _outputDirectory == null ) {
            throw new BuildException( "outputDir must be set." );
        }
        // The boolean from mkdirs is ignored; the exists check decides, so an already existing
        // directory is accepted.
        _outputDirectory.mkdirs();
        if( !_outputDirectory.exists() ) {
            throw new BuildException( String.format( "Cannot create directory '%s'", _outputDirectory.getAbsolutePath() ) );
        }

        try {
            // Transforms the xml document (module), flatten it
            // and expands the templates
            final DocumentReader documentReader;

            documentReader = new DocumentReader( _rootGIMLFile, _moduleIncludeDirectories );
            documentReader.setOptions( _parserOptions );

            final Document module;
            final Document prepared;

            // The steps run in a fixed order: compile the raw module, build the GIML document,
            // then compact it, and only then resolve templates on the compacted result.
            module = documentReader.compile();
            prepared = GIMLModelFactory.createGIMLDocument( module );

            final Document model;

            model = prepared.compact().resolveTemplates();

            // Generates the Java code
            final CodeGenerator codeGenerator;

            // The module directory goes to CodeGenerator as well and may be null when moduleDir
            // was not set.
            codeGenerator = new CodeGenerator( model, _outputDirectory, _moduleDirectory );
            codeGenerator.generate();
        } catch( final Exception x ) {
            throw new BuildException( x );
        }

        // Reached only if code generation succeeded; with no CSS files, generate is still called
        // on an empty generator.
        try {
            final CssGenerator styleSheetGenerator;

            styleSheetGenerator = new CssGenerator();
            // Analyzes each CSS file
            for( final File f : (List<File>) _cssFiles ) {
                styleSheetGenerator.parseStyleSheet( f );
            }
            styleSheetGenerator.generate( _outputDirectory );
        } catch( final Exception x ) {
            throw new BuildException( x );
        }
    }

    public void setRoot( final File value ) {
        _rootGIMLFile = value;
    }

    public void setModuleDir( final File value ) {
        _moduleDirectory = value;
    }

    public void setModuleIncludeDirs( final Reference value ) {
        final Path dirPath;

        dirPath = new Path( getProject() );
        dirPath.setRefid( value );
        // Each call appends the resolved entries, so entries from several references add up.
        for( final String dirname : dirPath.list() ) {
            _moduleIncludeDirectories.add( new File( dirname ) );
        }
    }

    public void setOutputDir( final File value ) {
        _outputDirectory = value;
    }

    public void setModuleIdAttr( final String value ) {
        // This and the following setters each forward one attribute to the shared ParserOptions;
        // none of them is checked here.
        _parserOptions.setDocumentIdAttribute( value );
    }

    public void setModuleExt( final String value ) {
        _parserOptions.setFileExtension( value );
    }

    public void setImportTag( final String value ) {
        _parserOptions.setImportTag( value );
    }

    public void setImportIdAttr( final String value ) {
        _parserOptions.setImportAttribute( value );
    }

    public void setTemplateTag( final String value ) {
        _parserOptions.setTemplateTag( value );
    }

    public void setTemplateIdAttr( final String value ) {
        _parserOptions.setTemplateAttribute( value );
    }

    public void setTemplateParameterPrefix( final String value ) {
        _parserOptions.setParamPrefix( value );
    }

    public void setTemplateParameterSuffix( final String value ) {
        _parserOptions.setParamSuffix( value );
    }

    public void setTemplateContentTag( final String value ) {
        _parserOptions.setContentTag( value );
    }

    public void setTemplateContentIdAttr( final String value ) {
        _parserOptions.setContentAttribute( value );
    }

    public void setTemplateContentInstantiationIdAttr( final String value ) {
        _parserOptions.setInstantiationAttribute( value );
    }

    public void setCSSFilesRef( final Reference value ) {
        // Same resolution as for include directories: the reference is bound to the project and
        // each entry becomes a File appended to the list.
        final Path filePath;

        filePath = new Path( getProject() );
        filePath.setRefid( value );
        for( final String filename : filePath.list() ) {
            _cssFiles.add( new File( filename ) );
        }
    }

    // :: Auxiliary
    private boolean fileExists( final File file ) {
        // Returns false for a missing path and for a directory.
        if( file.exists() && file.isFile() ) {
            return true;
        }
        return false;
    }

    private boolean directoryExists( final File directory ) {
        // Returns false for a missing path and for a regular file.
        if( directory.exists() && directory.isDirectory() ) {
            return true;
        }
        return false;
    }

    private void deleteDirectoriesAndFiles( final File directory ) {
        try {
            if( !directory.exists() ) {
                return;
            }

            final File[] filesAndDirectories;

            filesAndDirectories = directory.listFiles();
            // the listFiles method may return null
            if( filesAndDirectories != null ) {
                for( final File f : filesAndDirectories ) {
                    if( f.isDirectory() ) {
                        deleteDirectoriesAndFiles( f );
                    }
                    if( !f.delete() ) {
                        throw new IOException(
                            String.format( "Cannot delete file '%s'.", f.getAbsolutePath() ) );
                    }
                }
                if( !directory.delete() ) {
                    throw new IOException( String.format( "Cannot delete directory '%s'.", directory.getAbsolutePath() ) );
                }
            }
        } catch( final IOException x ) {
            // Swallow the exception
        }
    }
}
