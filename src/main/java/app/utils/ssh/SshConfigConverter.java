/*
 * Converts SshConfig to and from an XStream node tree. marshal writes child nodes in a fixed
 * order, starting with VERSION, and writes the two secret nodes only when savePasswords is set.
 * unmarshal reads the first child as the version and then handles the remaining children by name
 * in any order, logging and skipping unknown ones.
 */
package app.utils.ssh;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.pmw.tinylog.Logger;

import t3.utils.connman.errors.ConnectOptions;
import t3.utils.crypto.passwords.Credentials2;

public class SshConfigConverter implements Converter {		
	
	protected SshConfigConverter() {}		
	
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		// The cast holds because canConvert accepts only SshConfig.
		var ssh = (SshConfig)source;		
		// VERSION must be the first child, because unmarshal reads the first child as an Integer
		// without checking its name.
		writer.startNode("VERSION");
		context.convertAnother(37);
		writer.endNode();
		
		writer.startNode("enabled");
		writer.setValue(""+ssh.enabled);
		writer.endNode();
		
		writer.startNode("server");
		context.convertAnother(ssh.server);
		writer.endNode();						
		
		writer.startNode("mode");
		writer.setValue(ssh.mode.toString());
		writer.endNode();
		
		writer.startNode("username");
		writer.setValue(ssh.username);
		writer.endNode();
		
		// When savePasswords is false, userPwd is left out entirely, so a reloaded config has no
		// user password.
		if(ssh.savePasswords) {
			writer.startNode("userPwd");	
			context.convertAnother(ssh.userPassword);
			writer.endNode();				
		}
		
		writer.startNode("privateKeyPath");
			writer.setValue(ssh.getPrivateKeyPath());
		writer.endNode();
		
		writer.startNode("privateKeyUsePassword");	
		context.convertAnother(ssh.privateKeyUsePassword);
		writer.endNode();

		if(ssh.savePasswords) {
			writer.startNode("privateKeyPassword");	
			context.convertAnother(ssh.getPassphrase());
			writer.endNode();			
		}	
	}
	
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context){
		SshConfig ssh = new SshConfig();

		// Precondition: the first child holds an integer. Any other first node makes this
		// conversion fail.
		reader.moveDown();
		Integer version = (Integer)context.convertAnother(ssh, Integer.class);
		reader.moveUp();
		
		// Children may come in any order. A node that is absent leaves the default value of the
		// new SshConfig in place.
		while (reader.hasMoreChildren()) {
		    reader.moveDown();		    
		    
		    switch (reader.getNodeName()) {
		    case "enabled":
		    	ssh.setTunnelEnabled(Boolean.valueOf(reader.getValue()));
		    	break;
		       
		    case "server":
		    	ssh.setAddress((ConnectOptions)context.convertAnother(ssh, ConnectOptions.class));
		    	break;
		    
		    case "mode":
		    	ssh.setAuthMode(SshAuthMode.fromString(reader.getValue()));
		    	break;
		    
		    case "username":
		    	ssh.setUsername(reader.getValue());
		    	break;
		    	
		    case "userPwd":
		    	ssh.setPassword((Credentials2)context.convertAnother(ssh, Credentials2.class));
		    	break;          

		    case "privateKeyPath":
		    	ssh.setPrivateKeyPath(reader.getValue());
		    	break;
		    	
		    case "privateKeyUsePassword":
		    	ssh.setPrivateKeyUsePassword(Boolean.valueOf(reader.getValue()));
		    	break;

		    case "privateKeyPassword":
		    	ssh.setPassphrase((Credentials2)context.convertAnother(ssh, Credentials2.class));
		    	break;    	
		    	
			// Unknown nodes are only logged. moveUp below still runs, so the reader stays
			// balanced.
			default:
				Logger.warn("Ignored value: {0}:{1}", reader.getNodeName(), reader.getValue());
		    }
		    
		    reader.moveUp();
		}

		// The flag is OR-ed, so a file that carries a stored secret keeps saving secrets. This
		// line never clears the flag.
		ssh.savePasswords |= ssh.hasStoredPasswords();

		return ssh;
	}
	
	@Override
	public boolean canConvert(Class type) {
		// Uses exact class equality, so subclasses of SshConfig are not claimed.
		return type.equals(SshConfig.class);
	}		
}
