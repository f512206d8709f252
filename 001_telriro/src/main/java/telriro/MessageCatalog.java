/*
 * Loads gettext .po files whose names start with a given prefix, searching the directory tree
 * recursively, and builds one NlsLocale per file plus a set of every message key seen. load must
 * run before getBundles and getMessageIds return anything; until then both sets are empty, and
 * with a null directory they stay empty. Each message id is turned into a Java identifier by
 * toIdentifier and used as the translation key, while the header message only sets the locale's
 * name and display name. A parse failure leaves load as an IOException without load declaring it.
 */
package telriro;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fedorahosted.tennera.jgettext.Catalog;
import org.fedorahosted.tennera.jgettext.Message;
import org.fedorahosted.tennera.jgettext.PoParser;
import org.fedorahosted.tennera.jgettext.catalog.parse.ParseException;

public final class MessageCatalog
{
	private final File directory;
	private final String prefix;
	private final Set bundles;
	private final Set messageIds;

	public MessageCatalog(File path, String prefix)
	{
		this.directory = path;
		this.prefix = prefix;
		this.bundles = new HashSet();
		this.messageIds = new HashSet();
	}


	public final void load()
	{
		if (directory == null)
		{
			return;
		}

		final List<File> files = findFiles(directory, prefix, ".po");

		PoParser parser;
		for (File file : files)
		{
			// A fresh parser is made for each file, so no parser state carries over between files.
			parser = new PoParser();

			Catalog catalog;
			try
			{
				catalog = parser.parseCatalog(file);
			}
			catch (IOException | ParseException e)
			{
				// sneakyThrow always throws, so the outer throw is never reached; it only tells
				// the compiler that this branch ends, which leaves catalog definitely assigned
				// below.
				throw sneakyThrow(new IOException(String.format("error while parsing the po file '%s'", file.getAbsoluteFile()), e));
			}
			final Iterator iterator = catalog.iterator();

			//init Bundle
			//substring(0, length - 3) removes ".po"
			final String bundleName = file.getName().substring(0, file.getName().length() - 3);
			// Name and display name both start as the file name, such as messages_fr for
			// messages_fr.po, and are replaced only if the header has a Language or Language-Team
			// field.
			final NlsLocale bundle = new NlsLocale(bundleName, bundleName);

			//parse the messages
			Message message;
			while (iterator.hasNext())
			{
				message = (Message) iterator.next();

				//ignore obsolete and plural messages.
				if (message.isObsolete() || message.isPlural())
				{
					continue;
				}

				if (message.isHeader())
				{
					//parse the header to get the locale names
					final String header = message.getMsgstr();

					Matcher m;

					//locale display name
					m = Pattern.compile("Language-Team: *(.*)\n.*").matcher(header);
					// Group 1 stops at the end of the field's line because . does not match a
					// newline; a field on a last line with no trailing newline is not matched, and
					// the default stays.
					if (m.find())
					{
						bundle.setDisplayName(m.group(1));
					}

					//locale name
					m = Pattern.compile("Language: *(.*)\n.*").matcher(header);
					if (m.find())
					{
						bundle.setName(m.group(1));
					}
				}
				else
				{
					final String id = message.getMsgid();
					final String value = message.getMsgstr();

					// Different ids can give the same key, as Save file and Save-file both become
					// Save_file.
					final String key = toIdentifier(id);

					//put the string to the container.
					bundle.putTranslation(key, value);

					//put the message id as an id
					this.messageIds.add(key);
				}
			}

			//we initialized the bundle.
			this.bundles.add(bundle);

		}
	}

	//--------------------------------------------------------------
	// QUERIES
	//--------------------------------------------------------------


	public final Set getBundles()
	{
		// Returns the internal set itself, so changes a caller makes show up in this catalog.
		return this.bundles;
	}

	public final Set getMessageIds()
	{
		return this.messageIds;
	}

	//--------------------------------------------------------------
	// UTILITIES
	//--------------------------------------------------------------


	private static String toIdentifier(String text)
	{
		// NFD splits accented letters into a base letter plus a combining mark, and the next line
		// removes the marks, so Café becomes Cafe.
		text = Normalizer.normalize(text, Normalizer.Form.NFD);
		text = text.replaceAll("\\p{IncombiningDiacriticalMarks}+", "");

		final int length = text.length();
		// An empty id makes charAt(0) throw StringIndexOutOfBoundsException.
		char c = text.charAt(0);
		final StringBuffer buffer = new StringBuffer();

		//first letter
		if (Character.isLetter(c) || (c == '$') || (c == '_'))
		{
			buffer.append(c);
		}
		else
		{
			// A leading digit is kept after the underscore, so 9lives becomes _9lives; any other
			// invalid first character is replaced, so -x becomes _x.
			buffer.append('_');
			if (Character.isDigit(c))
			{
				buffer.append(c);
			}
		}

		//append all other characters
		for (int x = 0; ++x < length;)
		{
			// The loop starts at index 1 because the pre-increment runs before the first test;
			// each non-identifier character becomes one underscore, so Hello world! gives
			// Hello_world_.
			c = text.charAt(x);
			if (Character.isLetterOrDigit(c) || (c == '$') || (c == '_'))
			{
				buffer.append(c);
			}
			else
			{
				buffer.append('_');
			}
		}
		return buffer.toString();
	}

	private static List findFiles(File directory, String prefix, String suffix)
	{
		// A missing or non-directory path throws IllegalArgumentException, which propagates out of
		// load.
		if (!directory.exists() || !directory.isDirectory())
		{
			throw new IllegalArgumentException("Given file does not denote an existing directory pathname");
		}

		final List files = new ArrayList();
		final File[] array = directory.listFiles();
		for (File file : array)
		{
			if (file.isFile())
			{
				if (file.getName().startsWith(prefix) && file.getName().endsWith(suffix))
				{
					files.add(file);
				}
			}
			else
			{
				// Anything that is not a plain file is searched recursively, so matching files in
				// nested folders are found at any depth.
				files.addAll(findFiles(file, prefix, suffix));
			}
		}
		return files;
	}

	//rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Erasure makes the cast to T a no-op at run time, so the checked exception is thrown
		// unchanged; T is inferred as RuntimeException at the call site, so no throws clause is
		// needed.
		throw (T) thrown;
	}

}
