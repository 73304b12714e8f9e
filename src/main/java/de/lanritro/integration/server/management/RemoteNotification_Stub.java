/*
 * Client-side RMI stub that forwards RemoteMngmt's addListener, notifyListeners and removeListener
 * calls to a remote object through its RemoteRef. When the class loads, it checks whether
 * RemoteRef offers invoke(Remote, Method, Object[], long). If it does, each call passes the
 * reflected interface method and a per-method hash. Otherwise each call uses the older sequence:
 * open a call by operation index and interface hash, write the arguments in order, invoke, and
 * then release the call. Both paths rethrow runtime and remote exceptions unchanged and wrap any
 * other checked exception in UnexpectedException.
 */
package de.lanritro.integration.server.management;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnexpectedException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

final public class RemoteNotification_Stub
        extends RemoteStub
        implements RemoteMngmt, Remote {
    /**
     * The old protocol identifies a method by its position here (0 add, 1 notify, 2 remove), so
     * the order must match the remote side.
     */
    private static final Operation[] operations = {
        new Operation("void addListener(de.lanritro.integration.server.management.RemoteListener)"),
        new Operation("void notifyListeners(java.lang.String, java.lang.Object)"),
        new Operation("void removeListener(de.lanritro.integration.server.management.RemoteListener)")
    };


    /**
     * Sent with each old-protocol call so the remote side can check that both ends use the same
     * interface.
     */
    private static final long interfaceHash = -3672326677227938071L;

    /**
     * Fixed version number for serializing the stub, which is passed to clients by serialization.
     */
    private static final long serialVersionUID = 2;

    /**
     * Set once in the static block and read by every method to choose the call protocol.
     */
    private static boolean useNewInvoke;
    /**
     * These reflected methods are used only by the newer invoke; they stay unset when the check
     * fails.
     */
    private static java.lang.reflect.Method $method_addListener_0;
    private static java.lang.reflect.Method $method_notifyListeners_1;
    private static java.lang.reflect.Method $method_removeListener_2;

    static {
        try {
            // Probe for the newer RemoteRef.invoke(Remote, Method, Object[], long) signature
            RemoteRef.class.getMethod("invoke", 
                                      new java.lang.Class[] {
                                          java.rmi.Remote.class,
                                          java.lang.reflect.Method.class,
                                          Object[].class,
                                          Long.TYPE
                                      });

            // The interface methods are resolved in the same try, so if any one of them is missing
            // the stub also falls back to the old protocol.
            $method_addListener_0 = 
                RemoteMngmt.class.getMethod("addListener", 
                                            new java.lang.Class[] {
                                                RemoteListener.class
                                            });

            $method_notifyListeners_1 = 
                RemoteMngmt.class.getMethod("notifyListeners", 
                                            new java.lang.Class[] {
                                                java.lang.String.class,
                                                java.lang.Object.class
                                            });

            $method_removeListener_2 = 
                RemoteMngmt.class.getMethod("removeListener", 
                                            new java.lang.Class[] {
                                                RemoteListener.class
                                            });

            // Reached only when the check and all three method lookups succeed.
            useNewInvoke = true;

        } catch (java.lang.NoSuchMethodException e) {
            useNewInvoke = false;
        }
    }

    public RemoteNotification_Stub() {
        super();
    }

    /**
     * Binds the stub to the reference that carries every call.
     */
    public RemoteNotification_Stub(RemoteRef ref) {
        super(ref);
    }

    public void addListener(RemoteListener listener)
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // The long value is this method's hash, which identifies the operation on the
                // remote side in the newer protocol.
                ref.invoke(this, $method_addListener_0, new java.lang.Object[]{listener}, -4439027889423269602L);

            } else {
                // Old protocol: operation index 0 selects addListener from the operations table.
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    // Arguments are written in declaration order, and the remote side reads them
                    // back in that order.
                    out.writeObject(listener);

                } catch (java.io.IOException e) {
                    // Write failures become MarshalException, a RemoteException, so the handler
                    // below rethrows them unchanged.
                    throw new MarshalException("error marshalling arguments", e);
                }
                // invoke sends the call and waits for the reply, and done then releases the call.
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            // RuntimeException and RemoteException are caught before Exception so they pass
            // through without wrapping.
            throw e;

        } catch (java.rmi.RemoteException e) {
            throw e;

        } catch (java.lang.Exception e) {
            // Any other checked exception is not declared by this method, so it is wrapped.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void notifyListeners(String notification, Object arg)
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // Both arguments are packed in declaration order, together with this method's own
                // hash.
                ref.invoke(this, $method_notifyListeners_1, new java.lang.Object[]{notification, arg}, 8014447858793158190L);

            } else {
                // Index 1 selects notifyListeners.
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    // The notification string is written before the argument, and arg must be
                    // serializable or remote, or marshalling fails.
                    out.writeObject(notification);
                    out.writeObject(arg);

                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;

        } catch (java.rmi.RemoteException e) {
            throw e;

        } catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void removeListener(RemoteListener listener)
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // Same scheme as addListener, with removeListener's own hash.
                ref.invoke(this, $method_removeListener_2, new java.lang.Object[]{listener}, -8907197559147022854L);
            } else {
                // Index 2 selects removeListener.
                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(listener);

                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;

        } catch (java.rmi.RemoteException e) {
            throw e;

        } catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
