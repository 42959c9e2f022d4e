package com.syrerio.snmp;

import com.syrerio.snmp.data.Hex;
import com.syrerio.snmp.data.OctetString;

/*
 * An SnmpV3Session object is used to send Version 3 messages with User-based
 * Security for agent interaction.
 */

public class SnmpV3Session extends SnmpSession {
    static Object baseSessionInfo = null;

    private static final String COPYRIGHT = "\nLicensed Materials - Property of Sample Vendor\n" + "\n"
            + "5698-TKS\n" + "\n"
            + "Copyright Sample Vendor 1999, 2001 All Rights Reserved\n" + "\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Sample Vendor.\n";

    public static final int DEFAULT_MAXMSGSIZE = 1472;

    //Msg Security model types
    public final static int NOAUTH_NOPRIV_MSGSECURITYMODEL = 1;

    public final static int AUTH_NOPRIV_MSGSECURITYMODEL = 2;

    public final static int AUTH_PRIV_MSGSECURITYMODEL = 3;//PRIV implies AUTH both must be
    // specified.

    public final static int DEFAULT_MSGSECURITYMODEL = AUTH_PRIV_MSGSECURITYMODEL;

    //Msg Flags
    public final static byte AUTH_BIT = 0x01;

    public final static byte PRIV_BIT = 0x02;//PRIV implies AUTH both must be specified.

    public final static byte REPORTABLE_BIT = 0x04;

    //Msg State: Derived from Msg Flags:
    public final static byte NOAUTH_NOPRIV = 0x00;

    public final static byte AUTH_NOPRIV = 0x01;

    public final static byte AUTH_PRIV = 0x03;

    public static final OctetString DEFAULT_MSGSECURITYPARAMETERS = new OctetString(
            "302D040C00000002000000000943DE620201000201000407696E697469616C040C0000000000000000000000000400");

    public static final OctetString DEFAULT_CONTEXTENGINEID = new OctetString(
            "00000002000000000943DE62");

    public static final OctetString DEFAULT_CONTEXTNAME = new OctetString("");

    public int msgMaxSize;

    private boolean initialized = false;

    protected User user = null;

    public final static String DEFAULT_USER_NAME = "initial";

    public final static String DEFAULT_USER_PASSWORD = "maplesyrup";

    public final static int DEFAULT_AUTH_PROTOCOL = 1;

    public final static int DEFAULT_PRIV_PROTOCOL = 0;

    /**
     * Creates a copy of an existing SnmpV3Session.
     */

    protected SnmpV3Session(SnmpV3Session sess) {
        super(sess);
        this.msgMaxSize = sess.msgMaxSize;
    }

    protected SnmpV3Session(String hostAndPort, int retries, int timeoutInMs, int port,
            int msgMaxSize, //max reply
            int msgSecurityModel,//v3
            OctetString msgSecurityParameters,//v3
            OctetString contextName, String userName, String userAuthPassword,
            String userPrivPassword, OctetString authKey, OctetString privKey, boolean keysAreLocal,
            int authProtocol, int privProtocol, SnmpSocket snmpSocket) throws Exception {

        super(hostAndPort, "", "", retries, timeoutInMs, port, snmpSocket);
        this.msgMaxSize = msgMaxSize;
        //Extra security info for V3:
        V3SessionInfo info = new V3SessionInfo();
        securityInfo = info; //Has base info now.
        SnmpV3Timers timers;

        // test that a username was passed in:
        if (userName == null) {
            throw (new Exception("SnmpV3Session: userName required"));
        }

        //Store sec params. into a V3SessionInfo,
        if ((msgSecurityModel != NOAUTH_NOPRIV_MSGSECURITYMODEL)
                && (userAuthPassword == null && authKey == null)) {
            info.version = 3;
        }
        info.engineID = msgSecurityParameters;

        if (contextName != null)
            info.contextName = contextName;
        info.msgSecurityModel = SnmpV3Session.AUTH_PRIV_MSGSECURITYMODEL;

        info.localTimers = new SnmpV3Timers(0, 0);
        boolean firstTime = true;
        timers = new SnmpV3Timers(0, 0);

        baseSessionInfo = info;
        User localUser = new User(DEFAULT_USER_NAME.getBytes(), 0, 0);
        info.securityData = new SnmpV3SecParams(localUser, "".getBytes(), timers);
        info.engineID = new OctetString("");
        info.contextName = new OctetString("");

        //Now setup for Auth etc.
        info.userName = userName;
        info.userAuthPassword = userAuthPassword;
        info.userPrivPassword = userPrivPassword;
        info.keysAreLocal = keysAreLocal;
        info.authKey = authKey;
        info.privKey = privKey;
        info.authProto = authProtocol;
        info.privProto = privProtocol;

        //Setup message and security engine
        switch (msgSecurityModel) {
        case NOAUTH_NOPRIV_MSGSECURITYMODEL: //No Auth No Priv
            canReplayMessages = true;
            info.msgFlags = NOAUTH_NOPRIV;
            user = new User(userName.getBytes(), 0, 0);
            //Use noAuth, noPriv for learning.
            learnEngineId(info, localUser, timers);
            //LocalTimers set later
            info.authEngine = null;
            info.privEngine = null;
            firstTime = false;
            break;
        case AUTH_NOPRIV_MSGSECURITYMODEL:
            canReplayMessages = false;
            // do the user...assume MD5
            if (authProtocol == 0) {
                SnmpV1API
                        .trace("SnmpV3Session:Session.open called with Auth/noPriv but specified noAuth protocol. Choosing MD-5");
                info.authProto = authProtocol = 1;
            }
            user = new User(userName.getBytes(), authProtocol, 0);
            //Use noAuth, noPriv for learning.
            firstTime = learnEngineId(info, localUser, timers);
            setLocalKeysAuthNoPriv(info, user);
            info.authEngine = Usm.createAuthEngine(authProtocol);
            info.privEngine = null;
            info.msgFlags = AUTH_NOPRIV;
            break;
        case AUTH_PRIV_MSGSECURITYMODEL:
            canReplayMessages = false;
            if (authProtocol == 0) {
                SnmpV1API
                        .trace("SnmpV3Session:Session.open called with Auth/Priv but specified noAuth protocol. Choosing MD-5");
                info.authProto = authProtocol = 1;
            }
            if (privProtocol == 0) {
                SnmpV1API
                        .trace("SnmpV3Session:Session.open called with Auth/Priv but specified noPriv protocol. Choosing DES");
                info.privProto = privProtocol = 1;
            }

            user = new User(userName.getBytes(), authProtocol, privProtocol);
            // do the user...
            //Use noAuth, noPriv for learning.
            firstTime = learnEngineId(info, localUser, timers);
            setLocalKeysAuthPriv(info, user);
            info.msgFlags = AUTH_PRIV;
            break;
        default:
            user = new User(userName.getBytes(), 0, 0);
            SnmpV1API
                    .trace("SnmpV3Session:constructor:msgSecurityModel is illegal:"
                            + msgSecurityModel + " setting up No Auth No Priv");
        }//end switch

        SnmpV3Timers messageTimers = new SnmpV3Timers(0, 0);
        info.securityData = new SnmpV3SecParams(user, info.engineID.value, messageTimers);
        // timer values are learned with Auth/noPriv flags
        byte savedFlags = info.msgFlags;
        info.msgFlags = AUTH_NOPRIV;
        if (firstTime == true) //learn if it worked
            learnTimerValues();
        info.msgFlags = savedFlags;
        if (SnmpV1API.isTracing())
            SnmpV1API.trace("SnmpV3Session: Session establishement completed");
    }

    /*
     * This must only be called after the SnmpEngineId is known.
     */
    void setLocalKeysAuthNoPriv(V3SessionInfo sinfo, User usr_obj) throws Exception {
        SnmpLKey localAuthLKey = null;

        // check if password was specified. must specify password or authKey
        if ((sinfo.userAuthPassword != null) && (sinfo.authKey == null)) {
            // if password is specified, generate the localized key from it
            if (sinfo.authProto == 1) {
                localAuthLKey = new SnmpMD5LKey(sinfo.userAuthPassword, sinfo.engineID.value);
            } else {
                localAuthLKey = new SnmpShaLKey(sinfo.userAuthPassword, sinfo.engineID.value);
            }
        } else if (sinfo.authKey == null) {
            // no password or authKey
            throw (new Exception("SnmpV3Session:AuthNoPriv security requires a password or key"));
        } else {
            // authKey already localized or need to localize?
            if (sinfo.keysAreLocal) {
                // already localized keys are not used
                localAuthLKey = null;
            } else {
                // need to localize
                if (sinfo.authProto == 1) {
                    localAuthLKey = new SnmpMD5LKey(sinfo.authKey.value, sinfo.engineID.value);
                } else {
                    localAuthLKey = new SnmpShaLKey(sinfo.authKey.value, sinfo.engineID.value);
                }
            }
        }

        // add the local keys to the user object
        usr_obj.addAuthLKey(localAuthLKey);
    }

    /*
     * This must only be called after the SnmpEngineId is known. Only valid for
     * authenticated/privacy
     */
    void setLocalKeysAuthPriv(V3SessionInfo sinfo, User usr_obj) throws Exception {
        SnmpV1API.trace("SnmpV3Session:setLocalKeysAuthPriv called");
        SnmpLKey localAuthLKey = null;
        SnmpLKey localPrivLKey = null;

        // check if password was specified. must specify password or authKey
        if ((sinfo.userAuthPassword != null) && (sinfo.authKey == null)) {
            if (sinfo.authProto == 1) {
                localAuthLKey = new SnmpMD5LKey(sinfo.userAuthPassword, sinfo.engineID.value);
            } else {
                localAuthLKey = new SnmpShaLKey(sinfo.userAuthPassword, sinfo.engineID.value);
            }

            // if specified separate privacy password, else use auth password
            if (sinfo.userPrivPassword != null) {
                // if password is specified, generate the localized key from it
                if (sinfo.authProto == 1) {
                    localPrivLKey = new SnmpMD5LKey(sinfo.userPrivPassword, sinfo.engineID.value);
                } else {
                    localPrivLKey = new SnmpShaLKey(sinfo.userPrivPassword, sinfo.engineID.value);
                }
            } else {
                localPrivLKey = localAuthLKey;
            }
        } else if ((sinfo.authKey == null) || (sinfo.privKey == null)) {
            throw (new Exception("SnmpV3Session:AuthNoPriv security requires a password or key"));
        } else {
            // authKey already localized or need to localize?
            if (sinfo.keysAreLocal) {
                localAuthLKey = null;
                localPrivLKey = null;
                System.err.println("Localized Keys not supported");
            } else {
                // need to localize
                if (sinfo.authProto == 1) {
                    localAuthLKey = new SnmpMD5LKey(sinfo.authKey.value, sinfo.engineID.value);
                    localPrivLKey = new SnmpMD5LKey(sinfo.privKey.value, sinfo.engineID.value);
                } else {
                    localAuthLKey = new SnmpShaLKey(sinfo.authKey.value, sinfo.engineID.value);
                    localPrivLKey = new SnmpShaLKey(sinfo.privKey.value, sinfo.engineID.value);
                }
            }
        }

        // add the local keys to the user object
        usr_obj.addAuthLKey(localAuthLKey);
        usr_obj.addPrivLKey(localPrivLKey);

        // get cipher modules for auth and private
        sinfo.authEngine = Usm.createAuthEngine(sinfo.authProto);
        sinfo.privEngine = Usm.createPrivEngine(sinfo.privProto);
        initialized = true;
    }

    private boolean learnEngineId(V3SessionInfo sinfo, User usr_obj, SnmpV3Timers timers) {

        if (SnmpV1API.isTracing())
            SnmpV1API.trace("SnmpV3Session: learning initial info for V3 session ...");

        // Save the current security data while learning.
        Object localSecurityInfo = sinfo.securityData; //Push
        try {
            sinfo.securityData = new SnmpV3SecParams(usr_obj, sinfo.engineID.value, timers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // now send request to the agent for the engine id:
        SnmpV3PDU reply = null;
        SnmpV3PDU pdu = new SnmpV3PDU();
        pdu.operation = 0; // empty getrequest pdu

        reply = send(pdu, false, false);
        sinfo.securityData = localSecurityInfo; //Pop

        if (reply != null) {
            if (reply.get_vb_count() > 0) {
                if (reply.firstVarBind() != null) {
                    ((SnmpV3SecParams) sinfo.securityData)
                            .setMessageEngineId(reply.msgSecurityParameters.getMessageEngineId());
                    if (SnmpV1API.isTracing()) {
                        SnmpV1API.trace("SnmpV3Session: contextEngineID learned is:"
                                + Hex.toString(reply.contextEngineID.value));
                    }
                    ((V3SessionInfo) securityInfo).engineID = new OctetString(
                            reply.msgSecurityParameters.getMessageEngineId());
                } else {
                    SnmpV1API.trace("SnmpV3Session: empty var bind list in report 1");
                }
            }
        }
        return (reply != null && reply.errorStatus == 0);
    }

    private void learnTimerValues() {

        if (SnmpV1API.isTracing())
            SnmpV1API.trace("SnmpV3Session: learning Timer Values for V3 session ...");

        SnmpV3PDU reply = null;
        SnmpV3PDU pdu = new SnmpV3PDU();
        // force use of Auth/noPriv on this message
        byte oldFlags = ((V3SessionInfo) securityInfo).msgFlags;
        ((V3SessionInfo) securityInfo).msgFlags = AUTH_NOPRIV;
        ((SnmpV3SecParams) ((V3SessionInfo) securityInfo).securityData).zeroizeMAC();

        pdu.operation = 0; // empty getrequest pdu requires op set to 0.

        reply = send(pdu, false, false);

        if (reply != null) {
            if (reply.get_vb_count() > 0) {
                if (reply.firstVarBind() != null) {
                    SnmpV3Timers temp = reply.msgSecurityParameters.getMessageTimers();
                    ((SnmpV3SecParams) ((V3SessionInfo) securityInfo).securityData)
                            .setMessageTimers(new SnmpV3Timers(temp.getEngineBoots(), temp
                                    .getEngineTime()));
                    if (SnmpV1API.isTracing())
                        SnmpV1API.trace("SnmpV3Session: timer values are:"
                                + temp.getEngineBoots() + ", " + temp.getEngineTime());
                }
            }
        }
        //Restore previous flags
        ((V3SessionInfo) securityInfo).msgFlags = oldFlags;
    }

    /**
     * Opens a version 3 session with default settings.
     */
    public static SnmpV3Session open(String hostAndPort, int port)
            throws SnmpUnknownHostException, SnmpSocketException, Exception {
        return open(hostAndPort, 3, 1000, port, DEFAULT_MAXMSGSIZE, //max reply
                DEFAULT_MSGSECURITYMODEL,//v3
                DEFAULT_CONTEXTENGINEID, DEFAULT_CONTEXTNAME);
    }

    /**
     * Opens a version 3 session with default retries and timeout.
     */
    public static SnmpV3Session open(String hostAndPort, int port, int maxServiceSize,
            int msgSecurityModel, OctetString msgSecurityParameters, OctetString contextEngineID)
            throws SnmpUnknownHostException, SnmpSocketException, Exception {
        return open(hostAndPort, 3, 1000, port, maxServiceSize, //max reply
                msgSecurityModel,//v3
                msgSecurityParameters, contextEngineID);
    }

    /**
     * Opens a client SNMP version 3 session with the target host using the
     * specified timeout and retry information and the default user.
     * Parameters: hostAndPort - the target SNMP host. timeoutInMs - how long to
     * wait in milliseconds for an agent response before trying the request
     * again. retries - the number of retries for each request.
     */
    public static SnmpV3Session open(String hostAndPort, int retries, int timeoutInMs, int port,
            int maxServiceSize, int msgSecurityModel, OctetString msgSecurityParameters,
            OctetString contextEngineID) throws SnmpUnknownHostException, SnmpSocketException,
            Exception {
        return open(hostAndPort, retries, timeoutInMs, port, maxServiceSize, msgSecurityModel,
                msgSecurityParameters, contextEngineID, DEFAULT_USER_NAME, DEFAULT_USER_PASSWORD,
                DEFAULT_AUTH_PROTOCOL, DEFAULT_PRIV_PROTOCOL);
    }

    /**
     * Opens a client SNMP version 3 session with the target host using the
     * specified timeout and retry information. Returns null if the host
     * information is not valid. Parameters: hostAndPort - the target SNMP
     * host. timeoutInMs - how long to wait in milliseconds for an agent
     * response before trying the request again. retries - the number of
     * retries for each request. userName, userPassword - user credentials.
     */
    public static SnmpV3Session open(String hostAndPort, int retries, int timeoutInMs, int port,
            int maxServiceSize, int msgSecurityModel, OctetString msgSecurityParameters,
            OctetString contextEngineID, String userName, String userPassword, int authProtocol,
            int privProtocol) throws SnmpUnknownHostException, SnmpSocketException, Exception {
        if (SnmpSession.validateInfo(hostAndPort) == false) {
            return null;
        }
        // Get shared socket.
        SnmpSocket sock = SnmpSocket.getSocket(hostAndPort);
        return new SnmpV3Session(hostAndPort, retries, timeoutInMs, port, maxServiceSize, //max
                //reply
                msgSecurityModel, msgSecurityParameters, //securit
                contextEngineID, userName, userPassword, null, // priv password
                null, // authKey
                null, // privKey
                false, // keys are not local
                authProtocol, // auth protocol
                privProtocol, // priv protocol
                sock);
    }

    /**
     * Opens a client SNMP version 3 session with the target host using the
     * specified timeout and retry information and separate authentication and
     * privacy passwords. Returns null if the host information is not valid.
     */
    public static SnmpV3Session open(String hostAndPort, int retries, int timeoutInMs, int port,
            int maxServiceSize, int msgSecurityModel, OctetString msgSecurityParameters,
            OctetString contextEngineID, String userName, String userAuthPassword,
            String userPrivPassword, int authProtocol, int privProtocol)
            throws SnmpUnknownHostException, SnmpSocketException, Exception {
        if (SnmpSession.validateInfo(hostAndPort) == false) {
            return null;
        }
        // Get shared socket.
        SnmpSocket sock = SnmpSocket.getSocket(hostAndPort);
        return new SnmpV3Session(hostAndPort, retries, timeoutInMs, port, maxServiceSize, //max
                //reply
                msgSecurityModel, msgSecurityParameters, //securit
                contextEngineID, userName, userAuthPassword, userPrivPassword, null, // local authentication key
                null, // local privacy key
                false, // keys are not local
                authProtocol, // auth protocol
                privProtocol, // priv protocol
                sock);
    }

    /**
     * Opens a client SNMP version 3 session with the target host using the
     * specified timeout and retry information. Returns null if the host
     * information is not valid. Parameters: userName - user name used for
     * authentication and privacy. userAuthPassword - user password used for
     * authentication. authKey - auth key value. privKey - priv key value.
     * keysAreLocal - set to true if keys are already localized (not
     * supported). authProtocol - authentication protocol to use. privProtocol
     * - privacy protocol to use.
     */
    public static SnmpV3Session open(String hostAndPort, int retries, int timeoutInMs, int port,
            int maxServiceSize, int msgSecurityModel, OctetString msgSecurityParameters,
            OctetString contextEngineID, String userName, String userAuthPassword,
            OctetString authKey, // local auth key
            OctetString privKey, // local priv key
            boolean keysAreLocal, // keys are local
            int authProtocol, // auth protocol
            int privProtocol) // priv protocol
            throws SnmpUnknownHostException, SnmpSocketException, Exception {
        if (SnmpSession.validateInfo(hostAndPort) == false) {
            return null;
        }
        // Get shared socket.
        SnmpSocket sock = SnmpSocket.getSocket(hostAndPort);
        return new SnmpV3Session(hostAndPort, retries, timeoutInMs, port, maxServiceSize, //max
                //reply
                msgSecurityModel, msgSecurityParameters, //securit
                contextEngineID, userName, userAuthPassword, null, // priv password
                authKey, privKey, keysAreLocal, authProtocol, // auth protocol
                privProtocol, // priv protocol
                sock);
    }

    public String getCommName() {
        return ("V3 Sessions do not have communityNames");
    }

    public String getSetCommName() {
        return ("V3 Sessions do not have communityNames");
    }

    public void setContextName(OctetString cName) {
        ((V3SessionInfo) securityInfo).contextName = new OctetString(cName);
    }

    public SnmpV3PDU send(SnmpV3PDU reqPDU) {
        //send a request and wait for response
        synchronized (this) {
            if (initialized == false) {
                SnmpV1API.trace("SnmpV3Session:send()"
                        + " Relearning engine id." + baseSessionInfo);
                // attempt to learn and setup engineID
                try {
                    if (learnEngineId((V3SessionInfo) securityInfo, new User(
                            DEFAULT_USER_NAME.getBytes(), 0, 0), new SnmpV3Timers(0, 0)) == true) {
                        if (((V3SessionInfo) securityInfo).msgFlags != NOAUTH_NOPRIV) {
                            learnTimerValues();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        SnmpV1API.trace("SnmpV3Session: send(pdu)" + securityInfo);

        reqPDU.msgMaxSize = msgMaxSize;
        reqPDU.msgID = reqPDU.requestId; //insure equal

        return (SnmpV3PDU) super.send(reqPDU);
    }

    /**
     * Sends a request PDU to the target v3 entity this session is bound to,
     * optionally learning the engine id and timers first.
     */
    public SnmpV3PDU send(SnmpV3PDU reqPDU, boolean prelearnEngineIDAndTimers,
            boolean expectTrap) {

        synchronized (this) {
            if (prelearnEngineIDAndTimers == true) {
                if (initialized == false) {
                    SnmpV1API.trace("SnmpV3Session:send(pdu, " + prelearnEngineIDAndTimers + ")"
                            + " Relearning engine id." + securityInfo.toString());
                    // attempt to learn and setup engineID
                    try {
                        if (learnEngineId((V3SessionInfo) securityInfo, new User(DEFAULT_USER_NAME
                                .getBytes(), 0, 0),
                                new SnmpV3Timers(0, 0)) == true) {
                            SnmpV1API.trace("SnmpV3Session:send(xx)"
                                    + " Relearning engine id. # 2" + securityInfo.toString());
                            if (((V3SessionInfo) securityInfo).msgFlags != NOAUTH_NOPRIV)
                                learnTimerValues();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        SnmpV1API.trace("SnmpV3Session:send(xx)" + " Relearning engine id. # 3"
                + securityInfo.toString());
        SnmpV1API.trace("SnmpV3Session: send(pdu, bool)");

        reqPDU.msgMaxSize = msgMaxSize;
        reqPDU.msgID = reqPDU.requestId; //insure equal

        return (SnmpV3PDU) super.send(reqPDU, expectTrap);
    }

    public SnmpPDU makePDU() {
        return (new SnmpV3PDU());
    }

    public SnmpPDU makePDU(SnmpV3PDU pdu) {
        return (new SnmpV3PDU(pdu));
    }

    public SnmpPDU decodeMessage(byte[] data, int validLen) {
        return SnmpAsn1.decodeV3PDU(data, validLen, this);
    }
}
