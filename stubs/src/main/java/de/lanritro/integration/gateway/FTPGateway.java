/* Stand-in for the FTP gateway servlet of the X4 server (<x4.webContainerURL>/<instance>/FTP/<cmd>) that the ftp commands of iXroute call and the tree lacks: it does the transfer with the commons-net FTP client. */
package de.lanritro.integration.gateway;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The FTP side of {@link TransferGateway}: host, port, login, password, dir, mode (active or
 * passive), timeout. Files go in binary mode.
 */
public class FTPGateway extends TransferGateway {

	private static final long serialVersionUID = 1L;

	protected String prefix() {
		return "ftp";
	}

	protected boolean encodedTwice(String cmd) {
		return cmd.equals("ftpdelete") || cmd.equals("ftpdeldir") || cmd.equals("ftprename");
	}

	protected Remote create(Params p) throws IOException {
		return new FTPRemote(p.get("host"), p.getInt("port", 21), p.get("login"), p.get("password"), p.get("dir", "/"),
				!"active".equalsIgnoreCase(p.get("mode")), p.getInt("timeout", 30000));
	}

	private static class FTPRemote extends Remote {
		private final FTPClient ftp = new FTPClient();

		private final String host, login, password, dir;

		private final int port;

		private final boolean passive;

		FTPRemote(String host, int port, String login, String password, String dir, boolean passive, int timeout) {
			this.host = host;
			this.port = port;
			this.login = login;
			this.password = password;
			this.dir = dir;
			this.passive = passive;
			ftp.setConnectTimeout(timeout);
			ftp.setDefaultTimeout(timeout);
			ftp.setDataTimeout(Duration.ofMillis(timeout));
		}

		private void check(boolean ok) throws Refused {
			if (!ok)
				throw new Refused(ftp.getReplyString().trim());
		}

		protected void connect() throws IOException {
			ftp.connect(host, port);
			check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
			stage = 8;
			check(ftp.login(login, password));
			stage = 7;
			check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
			if (passive)
				ftp.enterLocalPassiveMode();
			else
				ftp.enterLocalActiveMode();
			if (!ftp.changeWorkingDirectory(dir))
				throw new NoSuchDirectory(dir);
			stage = 6;
		}

		protected List list(String path) throws IOException {
			FTPFile[] files = path.length() == 0 ? ftp.listFiles() : ftp.listFiles(path);
			List entries = new ArrayList();
			for (int i = 0; i < files.length; i++)
				if (files[i] != null && !files[i].getName().equals(".") && !files[i].getName().equals(".."))
					entries.add(new Entry(files[i].getName(), files[i].isDirectory(), files[i].getSize(),
							files[i].getTimestamp() == null ? 0 : files[i].getTimestamp().getTimeInMillis()));
			return sorted(entries);
		}

		protected void get(String name, File to) throws IOException {
			OutputStream out = new FileOutputStream(to);
			try {
				check(ftp.retrieveFile(name, out));
			} finally {
				out.close();
			}
		}

		protected void put(File from, String name, boolean append) throws IOException {
			InputStream in = new FileInputStream(from);
			try {
				check(append ? ftp.appendFile(name, in) : ftp.storeFile(name, in));
			} finally {
				in.close();
			}
		}

		protected void delete(String name) throws IOException {
			check(ftp.deleteFile(name));
		}

		protected void mkdir(String name) throws IOException {
			check(ftp.makeDirectory(name));
		}

		protected void rmdir(String name) throws IOException {
			check(ftp.removeDirectory(name));
		}

		protected void rename(String from, String to) throws IOException {
			check(ftp.rename(from, to));
		}

		protected void close() {
			try {
				if (ftp.isConnected()) {
					ftp.logout();
					ftp.disconnect();
				}
			} catch (IOException e) {
				// the connection is gone anyway
			}
		}
	}
}
