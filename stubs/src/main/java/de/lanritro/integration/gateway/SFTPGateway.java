/* Stand-in for the SFTP gateway servlet of the X4 server (<x4.webContainerURL>/<instance>/SFTP/<cmd>) that the sftp commands of iXroute call and the tree lacks: it does the transfer with the SFTP client of Apache MINA sshd. */
package de.lanritro.integration.gateway;

import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.SshException;
import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.apache.sshd.sftp.common.SftpException;

/**
 * The SFTP side of {@link TransferGateway}: host, port, dir, timeout, login with password or, when
 * privatekey is given, with that key: a document (PEM or OpenSSH) in the repository collection of
 * userid, the X4 user that iXroute passes. The host key of the server is not checked.
 */
public class SFTPGateway extends TransferGateway {

	private static final long serialVersionUID = 1L;

	private static final Xstore xstore = new XstoreClient();

	private transient SshClient client;

	public void init() throws ServletException {
		client = SshClient.setUpDefaultClient();
		client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
		client.start();
	}

	public void destroy() {
		client.stop();
	}

	protected String prefix() {
		return "sftp";
	}

	protected boolean encodedTwice(String cmd) {
		return cmd.equals("sftpdir") || cmd.equals("sftpdelete") || cmd.equals("sftprmdir") || cmd.equals("sftpmkdir");
	}

	protected boolean isRefusal(Exception e) {
		return super.isRefusal(e) || e instanceof SftpException || e instanceof SshException;
	}

	protected Remote create(Params p) throws IOException {
		return new SFTPRemote(p.get("host"), p.getInt("port", 22), p.get("login"), p.get("password"), p.get("userid"),
				p.get("privatekey"), p.get("dir", "/"), p.getInt("timeout", 30000));
	}

	private class SFTPRemote extends Remote {
		private final String host, login, password, userid, privatekey, dir;

		private final int port, timeout;

		private ClientSession session;

		private SftpClient sftp;

		SFTPRemote(String host, int port, String login, String password, String userid, String privatekey, String dir,
				int timeout) {
			this.host = host;
			this.port = port;
			this.login = login;
			this.password = password;
			this.userid = userid;
			this.privatekey = privatekey;
			this.dir = dir.endsWith("/") ? dir : dir + "/";
			this.timeout = timeout;
		}

		protected void connect() throws IOException {
			session = client.connect(login, host, port).verify(timeout).getSession();
			stage = 8;
			if (privatekey != null && privatekey.length() > 0) {
				InputStream in = xstore.selectBinary(userid, privatekey);
				try {
					for (Iterator it = SecurityUtils.loadKeyPairIdentities(session, NamedResource.ofName(privatekey), in, null)
							.iterator(); it.hasNext();)
						session.addPublicKeyIdentity((KeyPair) it.next());
				} catch (GeneralSecurityException e) {
					throw new Refused("unreadable key " + privatekey + ": " + e.getMessage());
				} finally {
					in.close();
				}
			} else
				session.addPasswordIdentity(password);
			try {
				session.auth().verify(timeout);
			} catch (SshException e) {
				if (isTimeout(e))
					throw e;
				throw new Refused("login failed: " + e.getMessage());
			}
			stage = 7;
			sftp = SftpClientFactory.instance().createSftpClient(session);
			try {
				if (!sftp.stat(dir).isDirectory())
					throw new NoSuchDirectory(dir);
			} catch (SftpException e) {
				throw new NoSuchDirectory(dir);
			}
			stage = 6;
		}

		protected List list(String path) throws IOException {
			List entries = new ArrayList();
			for (Iterator it = sftp.readDir(dir + path).iterator(); it.hasNext();) {
				SftpClient.DirEntry e = (SftpClient.DirEntry) it.next();
				if (!e.getFilename().equals(".") && !e.getFilename().equals(".."))
					entries.add(new Entry(e.getFilename(), e.getAttributes().isDirectory(), e.getAttributes().getSize(),
							e.getAttributes().getModifyTime() == null ? 0 : e.getAttributes().getModifyTime().toMillis()));
			}
			return sorted(entries);
		}

		protected void get(String name, File to) throws IOException {
			InputStream in = sftp.read(dir + name);
			try {
				copy(in, new FileOutputStream(to));
			} finally {
				in.close();
			}
		}

		protected void put(File from, String name, boolean append) throws IOException {
			OutputStream out = append ? sftp.write(dir + name, SftpClient.OpenMode.Write, SftpClient.OpenMode.Create,
					SftpClient.OpenMode.Append) : sftp.write(dir + name);
			copy(new FileInputStream(from), out);
		}

		private void copy(InputStream in, OutputStream out) throws IOException {
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
			} finally {
				in.close();
				out.close();
			}
		}

		protected void delete(String name) throws IOException {
			sftp.remove(dir + name);
		}

		protected void mkdir(String name) throws IOException {
			sftp.mkdir(dir + name);
		}

		protected void rmdir(String name) throws IOException {
			sftp.rmdir(dir + name);
		}

		protected void rename(String from, String to) throws IOException {
			sftp.rename(dir + from, dir + to);
		}

		protected void close() {
			try {
				if (sftp != null)
					sftp.close();
				if (session != null)
					session.close();
			} catch (IOException e) {
				// the connection is gone anyway
			}
		}
	}
}
