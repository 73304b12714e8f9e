/*
 * Server-side dispatcher for the single remote operation. It checks that the incoming call targets
 * this interface, reads the two String arguments, invokes selectBinary on the implementation and
 * writes the byte array back as the result. Failures while reading arguments become
 * UnmarshalException, and failures while writing the result become MarshalException.
 */
package de.lanritro.integration.repository.client.remote;

/**
 * Skeleton class for {@link RemoteXstoreImpl}.
 *
 */
public final class RemoteXstoreImpl_Skel implements java.rmi.server.Skeleton {
    private static final long interfaceHash = 8960795687270109367L;

    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("byte selectBinary(java.lang.String, java.lang.String)[]")
    };
    
    public java.rmi.server.Operation[] getOperations() {
	return (java.rmi.server.Operation[]) operations.clone();
    }

    /**
     * {@inheritDoc}
     */
    public void dispatch(java.rmi.Remote remote, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum means the caller named the method by its hash instead of by number. Only
	// the one hash of selectBinary is accepted, and it is mapped to operation 0.
	if (opnum < 0) {
	    if (hash == -8722676906443125827L) {
		opnum = 0;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    // When a real operation number is given, the caller's interface hash must equal this
	    // skeleton's, or the call is refused.
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}

	RemoteXstoreImpl impl = (RemoteXstoreImpl) remote;   		
	byte[] bytes;
	String collection, dataName;
	java.io.ObjectInput in;
			
	switch (opnum) {
	    case 0: // selectBinary(java.lang.String, java.lang.String)[]
				
		try {
		    in = call.getInputStream();
		    collection = (java.lang.String) in.readObject();
		    dataName = (java.lang.String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // The argument stream is released before the method runs, both when reading succeeds
		    // and when it fails.
		    call.releaseInputStream();
		}
		    		
		bytes = impl.selectBinary(collection, dataName);
				
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject(bytes);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		
		break;
			
	    default:		
		throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
