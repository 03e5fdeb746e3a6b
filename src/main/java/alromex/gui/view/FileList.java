package alromex.gui.view;

import alromex.sgf.Game;
import alromex.sgf.SGFFile;
import alromex.sgf.SGFUtil;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.SGFReadError;
import alromex.sgf.parser.SGFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Games to process one file at a time: a list of files on disk (read when
 * opened, saved when closed), an open collection or a single game.
 */
public class FileList implements Iterable<FileList.GameList> {

	private final List<GameList> files = new ArrayList<GameList>();

	/**
	 * Create a list of files on disk; each one is read by
	 * {@link GameList#open()} and saved by {@link GameList#close()}.
	 * 
	 * @param names file names.
	 */
	public FileList(String[] names) {
		for (String n : names) {
			files.add(new GameList(new File(n), null, null));
		}
	}

	/**
	 * Create a list of all games of an open collection; it is not saved.
	 * 
	 * @param f the collection.
	 */
	public FileList(SGFFile f) {
		files.add(new GameList(f.getFile(), f, null));
	}

	/**
	 * Create a list of one open game; it is not saved.
	 * 
	 * @param g the game.
	 */
	public FileList(Game g) {
		SGFFile f = g.getSGFFile();
		files.add(new GameList(f.getFile(), f, g));
	}

	public Iterator<GameList> iterator() {
		return files.iterator();
	}

	/**
	 * The games of one file.
	 */
	public static class GameList implements Iterable<NodeList> {
		private final File file;
		private final boolean onDisk;
		private final Game single;
		private SGFFile sgf;

		GameList(File file, SGFFile sgf, Game single) {
			this.file = file;
			this.sgf = sgf;
			this.single = single;
			onDisk = sgf == null;
		}

		/** Return the file, may be null for a collection never saved. */
		public File getFile() {
			return file;
		}

		/**
		 * Read the file if it is not open yet.
		 * 
		 * @throws SGFReadError on a fatal format error.
		 * @throws IOException on a read error.
		 */
		public void open() throws SGFReadError, IOException {
			if (sgf == null) {
				SGFFile f = new SGFFile();
				f.readFile(file, null, 0);
				sgf = f;
			}
		}

		/** Return the games read, null before {@link #open()}. */
		public SGFFile getSGFFile() {
			return sgf;
		}

		/**
		 * Save a file read by {@link #open()} as SGF and release its games.
		 * A file of another format is saved beside it with extension
		 * ".sgf". Open collections and games are left as they are.
		 * 
		 * @throws IOException on a write error.
		 */
		public void close() throws IOException {
			if (!onDisk || sgf == null) {
				return;
			}
			File to = file;
			if (!"sgf".equalsIgnoreCase(SGFUtil.getExtension(file))) {
				to = new File(file.getParentFile(), SGFUtil.getBaseName(file) + ".sgf");
			}
			Game[] games = sgf.getGame();
			NodeDataContainer[] roots = new NodeDataContainer[games.length];
			for (int ct = 0; ct < games.length; ct++) {
				roots[ct] = games[ct].writeGame();
			}
			// property values are held as 8-bit strings in the game's character set
			try (Writer out = new OutputStreamWriter(new FileOutputStream(to), StandardCharsets.ISO_8859_1)) {
				new SGFWriter(roots, games).writeFile(out);
			}
			sgf = null;
		}

		public Iterator<NodeList> iterator() {
			List<NodeList> l = new ArrayList<NodeList>();
			if (single != null) {
				l.add(new NodeList(single));
			} else if (sgf != null) {
				for (Game g : sgf.getGame()) {
					l.add(new NodeList(g));
				}
			}
			return Collections.unmodifiableList(l).iterator();
		}
	}

	/**
	 * One game of a file.
	 */
	public static class NodeList {
		private final Game game;

		NodeList(Game game) {
			this.game = game;
		}

		/** Return the game. */
		public Game getGame() {
			return game;
		}
	}
}
