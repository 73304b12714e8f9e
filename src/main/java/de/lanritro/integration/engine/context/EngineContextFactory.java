/*
 * Collects identity fields, flags and an optional inherited parameter map through setters, then
 * turns them into a new EngineContextImpl on each buildContext call. Nothing is checked. Unset
 * fields reach the context as null, 0 or false, so an unset wrfId or PID arrives as 0 rather than
 * the -1 the context would otherwise hold.
 */
package de.lanritro.integration.engine.context;

import java.util.Map;

import javax.transaction.UserTransaction;

public class  EngineContextFactory {
    private String userId;
    private String wrfName;
    private int wrfId;
    private long PID;
    private UserTransaction userTX;

    private boolean tappingEnabled = false;

    private boolean assertionEnabled = false;

    /**
     * When left null, the built context keeps its own empty map. When set, every context built
     * from this factory adopts this same map object.
     */
    private Map processCTXInitParams = null;

    public EngineContextImpl buildContext() {
        EngineContextImpl ctx = new EngineContextImpl(userId, wrfName,wrfId,PID,userTX);
        ctx.setTappingEnabled(tappingEnabled);
        ctx.setAssertionEnabled(assertionEnabled);
        // Must come after construction, because it throws away the stack the constructor started
        // and rebuilds it from any stack inherited through the map.
        ctx.setProcessCTXParams(processCTXInitParams);
        return ctx;
    }

    public void setProcessCTXParams(Map processCTXInitParams) {
        this.processCTXInitParams = processCTXInitParams;
    }

    public boolean isAssertionEnabled() {
        return assertionEnabled;
    }

    public long getPID() {
        return PID;
    }

    public boolean isTappingEnabled() {
        return tappingEnabled;
    }

    public String getUserId() {
        return userId;
    }

    public UserTransaction getUserTX() {
        return userTX;
    }

    public int getWrfId() {
        return wrfId;
    }

    public String getWrfName() {
        return wrfName;
    }

    public void setAssertionEnabled(boolean assertionEnabled) {
        this.assertionEnabled = assertionEnabled;
    }

    public void setPID(long PID) {
        this.PID = PID;
    }

    public void setTappingEnabled(boolean tappingEnabled) {
        this.tappingEnabled = tappingEnabled;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserTX(UserTransaction userTX) {
        this.userTX = userTX;
    }

    public void setWrfId(int wrfId) {
        this.wrfId = wrfId;
    }

    public void setWrfName(String wrfName) {
        this.wrfName = wrfName;
    }
}
