/* Stand-in for the HTTP gateways of the X4 server that the ftp and sftp commands of iXroute call at <x4.webContainerURL>/<instance>/FTP/<cmd> and /SFTP/<cmd>; the tree has no such servlets. This base holds what both do; FTPGateway and SFTPGateway make the real connection (commons-net, Apache MINA sshd). They run on the engine's file system: they read and write the temporary files and local directories named in the request. */
package de.lanritro.integration.gateway;

import de.lanritro.integration.adapter.ftp.common.FTPFile;
import de.lanritro.integration.adapter.ftp.common.FTPResponse;
import de.lanritro.integration.adapter.routeutil.Globber;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeoutException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Answers GET <prefix><cmd> with cmd one of dir, send, multisend, receive, multireceive, delete,
 * deldir (FTP) / rmdir (SFTP), mkdir, rename, in the formats the commands read:
 * <ul>
 * <li>dir: the listing as one line &lt;list&gt;&lt;file size lastModifiedAsLong
 * lastModifiedAsString&gt;name&lt;/file&gt;&lt;directory ...&gt;name&lt;/directory&gt;&lt;/list&gt;
 * (SFTP adds a line OK); NoMoreFiles for an empty directory; ErrorPrintStreamLog:2 when nothing
 * matches the filter (FTP also for a missing directory, SFTP answers NoSuchDirectory);
 * ErrorPrintStreamLog:&lt;message&gt; on an error.</li>
 * <li>send, SFTP receive: file:&lt;name&gt; lines (not for SFTP send), then OK; log:&lt;message&gt; on
 * an error; 2 when the file to receive isn't there.</li>
 * <li>FTP receive and multireceive: the XML of FTPResponse, status 1 done, 2 nothing found, -1
 * error with its exceptions.</li>
 * <li>the others: file:&lt;name&gt; lines and posi:1 when done; stat:2 nothing found;
 * ftpe:/ioex:/alle:&lt;message&gt; for a refusal of the server, an I/O error, anything else (then
 * posi:1: retrying makes no sense); faex:&lt;name&gt; for the FTP warnings (directory to delete
 * missing, directory to make exists); SFTP stat:10 for a directory to remove that is not empty.</li>
 * </ul>
 * A connection or transfer that runs out of time (parameter timeout, ms) answers the stage it had
 * reached instead of a message (9 before connecting, 8 connected, 7 logged in, 6 settings made,
 * 5 transferred), so that the command tries again. A request names local files with
 * localFileName (several separated by ';') and localDir; several remote names in renameFileID are
 * given to the local files in turn, the last one to all that follow. Filters are ';'-separated
 * globs, max 0 means all. rename gives the first file matching the filter the name remoteFile;
 * delete, deldir/rmdir and receive take remoteFile when given, else the filter. The parameters
 * debug, old, trialNr and time_delay are not used. A POST with the parameters as a form is
 * answered as its GET.
 */
public abstract class TransferGateway extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TransferGateway.class);

	/** what the request tells about the connection and the files */
	protected static class Params {
		private final HttpServletRequest request;

		private final boolean twice;

		Params(HttpServletRequest request, boolean twice) {
			this.request = request;
			this.twice = twice;
		}

		/** the value as the command meant it; some commands encode their values twice */
		public String get(String name) throws IOException {
			String value = request.getParameter(name);
			if (value != null && twice)
				value = URLDecoder.decode(value, "UTF-8");
			return value;
		}

		public String get(String name, String def) throws IOException {
			String value = get(name);
			return value == null || value.length() == 0 ? def : value;
		}

		public int getInt(String name, int def) throws IOException {
			String value = get(name);
			return value == null || value.trim().length() == 0 ? def : Integer.parseInt(value.trim());
		}

		public boolean isTrue(String name) throws IOException {
			return "true".equalsIgnoreCase(get(name));
		}
	}

	/** one entry of a remote directory */
	protected static class Entry {
		String name;

		boolean directory;

		long size;

		long modified;

		Entry(String name, boolean directory, long size, long modified) {
			this.name = name;
			this.directory = directory;
			this.size = size;
			this.modified = modified;
		}
	}

	/** the server refused a command: login, directory, transfer */
	protected static class Refused extends IOException {
		private static final long serialVersionUID = 1L;

		public Refused(String message) {
			super(message);
		}
	}

	protected static class NoSuchDirectory extends Refused {
		private static final long serialVersionUID = 1L;

		public NoSuchDirectory(String dir) {
			super("No such directory: " + dir);
		}
	}

	/** a connection working in the directory of the request; names are relative to it */
	protected abstract static class Remote {
		/** 9 before connecting, 8 connected, 7 logged in, 6 settings made, 5 transferred */
		protected int stage = 9;

		protected abstract void connect() throws IOException;

		/** @param path "" for the directory itself */
		protected abstract List list(String path) throws IOException;

		protected abstract void get(String name, File to) throws IOException;

		protected abstract void put(File from, String name, boolean append) throws IOException;

		protected abstract void delete(String name) throws IOException;

		protected abstract void mkdir(String name) throws IOException;

		protected abstract void rmdir(String name) throws IOException;

		protected abstract void rename(String from, String to) throws IOException;

		protected abstract void close();
	}

	/** @return the connection the request asks for, not yet connected */
	protected abstract Remote create(Params p) throws IOException;

	/** @return "ftp" or "sftp", the prefix of the commands */
	protected abstract String prefix();

	/** @return whether the command encodes its values twice */
	protected abstract boolean encodedTwice(String cmd);

	protected boolean isSftp() {
		return prefix().equals("sftp");
	}

	/** @return whether e is a refusal of the server rather than a broken connection */
	protected boolean isRefusal(Exception e) {
		return e instanceof Refused;
	}

	private static final int LIST = 0, PLAIN = 1, LINES = 2, XML = 3;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String cmd = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		if (!cmd.startsWith(prefix())) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, cmd);
			return;
		}
		String op = cmd.substring(prefix().length());
		int style;
		if (op.equals("dir"))
			style = LIST;
		else if (op.equals("send") || op.equals("receive") && isSftp())
			style = PLAIN;
		else if (op.equals("receive") || op.equals("multireceive") && !isSftp())
			style = XML;
		else if (op.equals("multisend") || op.equals("multireceive") || op.equals("delete") || op.equals("mkdir")
				|| op.equals("rename") || op.equals(isSftp() ? "rmdir" : "deldir"))
			style = LINES;
		else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, cmd);
			return;
		}
		Params p = new Params(request, encodedTwice(cmd));
		response.setContentType(style == XML ? "text/xml" : "text/plain; charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		FTPResponse xml = new FTPResponse();
		long start = System.currentTimeMillis();
		Remote remote = null;
		try {
			remote = create(p);
			remote.connect();
			if (op.equals("dir"))
				list(remote, p, out);
			else if (op.equals("send"))
				send(remote, p, out);
			else if (op.equals("multisend"))
				multisend(remote, p, out);
			else if (op.equals("receive"))
				receive(remote, p, out, xml);
			else if (op.equals("multireceive"))
				multireceive(remote, p, out, xml);
			else if (op.equals("delete"))
				delete(remote, p, out);
			else if (op.equals("mkdir"))
				mkdir(remote, p, out);
			else if (op.equals("rename"))
				rename(remote, p, out);
			else
				deldir(remote, p, out);
		} catch (Exception e) {
			logger.debug(cmd + " failed", e);
			fail(style, remote == null ? 9 : remote.stage, e, out, xml);
		} finally {
			if (remote != null)
				remote.close();
		}
		if (style == XML) {
			xml.totalTime = System.currentTimeMillis() - start;
			out.print(xml.getDocument().asXML());
		}
		out.flush();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	private void fail(int style, int stage, Exception e, PrintWriter out, FTPResponse xml) {
		String message = e.getMessage() == null || e.getMessage().length() < 2 ? e.toString() : e.getMessage();
		message = message.replace('\r', ' ').replace('\n', ' ');
		if (isTimeout(e)) {
			if (style == LIST)
				out.println("ErrorPrintStreamLog:" + stage);
			else if (style == PLAIN)
				out.println(stage);
			else if (style == LINES)
				out.println("posi:" + stage);
			else
				xml.status = stage;
		} else if (style == LIST) {
			if (e instanceof NoSuchDirectory)
				out.println(isSftp() ? "NoSuchDirectory" : "ErrorPrintStreamLog:2");
			else
				out.println("ErrorPrintStreamLog:" + message);
		} else if (style == PLAIN) {
			out.println("log:" + message);
		} else if (style == LINES) {
			out.println((isRefusal(e) ? "ftpe:" : e instanceof IOException ? "ioex:" : "alle:") + message);
			out.println("posi:1");
		} else {
			xml.status = -1;
			xml.exceptions.add(message);
		}
	}

	protected static boolean isTimeout(Throwable e) {
		for (; e != null; e = e.getCause())
			if (e instanceof InterruptedIOException || e instanceof TimeoutException)
				return true;
		return false;
	}

	/** @return the entries of the directory, by name, that match the filter */
	private static List matching(Remote remote, String filter, boolean files, boolean directories) throws IOException {
		return matching(remote.list(""), filter, files, directories);
	}

	private static List matching(List all, String filter, boolean files, boolean directories) {
		Globber glob = new Globber();
		for (StringTokenizer st = new StringTokenizer(filter == null ? "*" : filter, ";"); st.hasMoreTokens();)
			glob.addMatchSpec(st.nextToken().trim());
		List entries = new ArrayList();
		for (Iterator it = all.iterator(); it.hasNext();) {
			Entry e = (Entry) it.next();
			if ((e.directory ? directories : files) && glob.isFileMatched(e.name))
				entries.add(e);
		}
		return entries;
	}

	private static List first(List entries, int max) {
		return max <= 0 || entries.size() <= max ? entries : entries.subList(0, max);
	}

	private static Entry find(Remote remote, String name) throws IOException {
		for (Iterator it = remote.list("").iterator(); it.hasNext();) {
			Entry e = (Entry) it.next();
			if (e.name.equals(name))
				return e;
		}
		return null;
	}

	/** sorts the entries by name */
	protected static List sorted(List entries) {
		Collections.sort(entries, new Comparator() {
			public int compare(Object a, Object b) {
				return ((Entry) a).name.compareTo(((Entry) b).name);
			}
		});
		return entries;
	}

	private void list(Remote remote, Params p, PrintWriter out) throws IOException {
		List all = remote.list("");
		List entries = matching(all, p.get("filter"), true, true);
		if (all.isEmpty()) {
			out.println("NoMoreFiles");
			return;
		}
		if (entries.isEmpty()) {
			out.println("ErrorPrintStreamLog:2");
			return;
		}
		Element list = DocumentHelper.createElement("list");
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss z");
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Entry e = (Entry) it.next();
			Element el = list.addElement(e.directory ? "directory" : "file");
			el.setText(e.name);
			el.addAttribute("lastModifiedAsString", format.format(new Date(e.modified)));
			el.addAttribute("lastModifiedAsLong", String.valueOf(e.modified));
			el.addAttribute("size", String.valueOf(e.size));
		}
		// characters outside ASCII as references: the commands read the answer in their default charset
		out.println(ascii(list.asXML()));
		if (isSftp())
			out.println("OK");
	}

	private static String ascii(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 128)
				sb.append(c);
			else
				sb.append("&#").append((int) c).append(';');
		}
		return sb.toString();
	}

	private void send(Remote remote, Params p, PrintWriter out) throws IOException {
		StringTokenizer files = new StringTokenizer(p.get("localFileName", ""), ";");
		StringTokenizer names = new StringTokenizer(p.get("renameFileID", ""), ";");
		boolean append = p.isTrue("append");
		String name = null;
		while (files.hasMoreTokens()) {
			if (names.hasMoreTokens())
				name = names.nextToken();
			if (name == null)
				throw new Refused("no remote file name");
			remote.put(new File(files.nextToken()), name, append);
			// SFTP reads every line of the answer as the result
			if (!isSftp())
				out.println("file:" + name);
		}
		remote.stage = 5;
		out.println("OK");
	}

	private void multisend(Remote remote, Params p, PrintWriter out) throws IOException {
		String localDir = p.get("localDir", "");
		Globber glob = new Globber();
		for (StringTokenizer st = new StringTokenizer(p.get("filter", "*"), ";"); st.hasMoreTokens();)
			glob.addMatchSpec(st.nextToken().trim());
		File[] local = new File(localDir).listFiles();
		List files = new ArrayList();
		for (int i = 0; local != null && i < local.length; i++)
			if (local[i].isFile() && glob.isFileMatched(local[i].getName()))
				files.add(local[i]);
		Collections.sort(files);
		files = first(files, p.getInt("max", 0));
		if (files.isEmpty()) {
			out.println("stat:2");
			return;
		}
		for (Iterator it = files.iterator(); it.hasNext();) {
			File f = (File) it.next();
			remote.put(f, f.getName(), p.isTrue("append"));
			out.println("file:" + f.getName());
			if (p.isTrue("delete"))
				f.delete();
		}
		remote.stage = 5;
		out.println("posi:1");
	}

	private void receive(Remote remote, Params p, PrintWriter out, FTPResponse xml) throws IOException {
		String name = p.get("remoteFile");
		Entry entry;
		if (name != null && name.length() > 0) {
			entry = find(remote, name);
			if (entry != null && entry.directory)
				entry = null;
		} else {
			List entries = matching(remote, p.get("filter"), true, false);
			entry = entries.isEmpty() ? null : (Entry) entries.get(0);
		}
		if (entry == null) {
			if (isSftp())
				out.println("2");
			else
				xml.status = 2;
			return;
		}
		File to = new File(p.get("localFileName"));
		long start = System.currentTimeMillis();
		remote.get(entry.name, to);
		if (p.isTrue("delete"))
			remote.delete(entry.name);
		remote.stage = 5;
		if (isSftp()) {
			out.println("file:" + entry.name);
			out.println("OK");
		} else {
			xml.files.add(file(entry, start));
			xml.status = 1;
		}
	}

	private static FTPFile file(Entry entry, long start) {
		FTPFile f = new FTPFile(entry.name, entry.size, new Date(entry.modified));
		f.transferTime = System.currentTimeMillis() - start;
		return f;
	}

	private void multireceive(Remote remote, Params p, PrintWriter out, FTPResponse xml) throws IOException {
		File localDir = new File(p.get("localDir", ""));
		List entries = first(matching(remote, p.get("filter"), true, false), p.getInt("max", 0));
		if (entries.isEmpty()) {
			if (isSftp())
				out.println("stat:2");
			else
				xml.status = 2;
			return;
		}
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Entry e = (Entry) it.next();
			long start = System.currentTimeMillis();
			remote.get(e.name, new File(localDir, e.name));
			if (p.isTrue("delete"))
				remote.delete(e.name);
			if (isSftp())
				out.println("file:" + e.name);
			else
				xml.files.add(file(e, start));
		}
		remote.stage = 5;
		if (isSftp())
			out.println("posi:1");
		else
			xml.status = 1;
	}

	private void delete(Remote remote, Params p, PrintWriter out) throws IOException {
		String name = p.get("remoteFile");
		List entries;
		if (name != null && name.length() > 0) {
			Entry e = find(remote, name);
			entries = new ArrayList();
			if (e != null && !e.directory)
				entries.add(e);
		} else
			entries = first(matching(remote, p.get("filter"), true, false), p.getInt("max", 0));
		if (entries.isEmpty()) {
			out.println("stat:2");
			return;
		}
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Entry e = (Entry) it.next();
			remote.delete(e.name);
			out.println("file:" + e.name);
		}
		out.println("posi:1");
	}

	private void deldir(Remote remote, Params p, PrintWriter out) throws IOException {
		String name = p.get("remoteFile");
		boolean recursive = p.isTrue(isSftp() ? "recursive" : "delete");
		List entries;
		if (name != null && name.length() > 0) {
			Entry e = find(remote, name);
			if (e == null || !e.directory) {
				out.println(isSftp() ? "stat:2" : "faex:" + name);
				out.println("posi:1");
				return;
			}
			entries = Collections.singletonList(e);
		} else if (isSftp()) {
			throw new Refused("no directory named");
		} else {
			entries = first(matching(remote, p.get("filter"), false, true), p.getInt("max", 0));
			if (entries.isEmpty()) {
				out.println("stat:2");
				return;
			}
		}
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Entry e = (Entry) it.next();
			if (!remote.list(e.name).isEmpty()) {
				if (!recursive) {
					out.println(isSftp() ? "stat:10" : "ftpe:directory not empty: " + e.name);
					out.println("posi:1");
					return;
				}
				removeContent(remote, e.name);
			}
			remote.rmdir(e.name);
			out.println("file:" + e.name);
		}
		out.println("posi:1");
	}

	private void removeContent(Remote remote, String dir) throws IOException {
		for (Iterator it = remote.list(dir).iterator(); it.hasNext();) {
			Entry e = (Entry) it.next();
			String path = dir + "/" + e.name;
			if (e.directory) {
				removeContent(remote, path);
				remote.rmdir(path);
			} else
				remote.delete(path);
		}
	}

	private void mkdir(Remote remote, Params p, PrintWriter out) throws IOException {
		String name = p.get(isSftp() ? "remoteFile" : "newDirName");
		if (name == null || name.length() == 0)
			throw new Refused("no directory named");
		if (find(remote, name) != null)
			out.println(isSftp() ? "ftpe:directory exists: " + name : "faex:" + name);
		else {
			remote.mkdir(name);
			out.println("file:" + name);
		}
		out.println("posi:1");
	}

	/** renames the first file matching the filter to remoteFile */
	private void rename(Remote remote, Params p, PrintWriter out) throws IOException {
		String name = p.get("remoteFile");
		if (name == null || name.length() == 0)
			throw new Refused("no new file name");
		List entries = matching(remote, p.get("filter"), true, false);
		if (entries.isEmpty()) {
			out.println("stat:2");
			return;
		}
		remote.rename(((Entry) entries.get(0)).name, name);
		out.println("file:" + name);
		out.println("posi:1");
	}
}
