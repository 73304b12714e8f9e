/*
 * Reads a list of attributes from the input document and queries each OID over SNMP. Every
 * received binding is collected as a pdu element, with an oid attribute and the value as CDATA,
 * under a shared root element. execute picks one of two paths by the walk flag: sendGetBulkWalk
 * walks every attribute by default, while sendGetBulk walks only attributes that ask for it and
 * sends the rest together in one GETNEXT request. Walking is done by walk and processWalk, which
 * resend the request from the last received OID until the results leave the subtree. Error
 * responses end the call with null instead of a document.
 */
package de.lanritro.integration.adapter.snmp;

import de.lanritro.integration.adapter.snmp.operation.GeneralOperation;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;

import java.text.MessageFormat;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetBulkOperation extends GeneralOperation
{
    private static final Logger logger = Logger.getLogger(GetBulkOperation.class);
    private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
    /**
     * attrVector holds the attributes read by execute. sendGetBulk removes walked entries from it,
     * so after that call it lists only the attributes sent in the combined request.
     */
    private Vector attrVector = null;
    /**
     * doc and root are recreated at the start of each send method, and processWalk appends to
     * root, so walk may only run after one of them has set it.
     */
    private Document doc = null;
    private Element root = null;

    public GetBulkOperation(ConfigurationBean confBean)
    {
        super(confBean);
    }

    public Document execute(X4Document input) throws Exception
    {
        Document output = null;

        // readInput must run first, because both send methods read their attributes from
        // attrVector.
        attrVector = readInput(input);

        pduType = PDU.GETBULK;

        if (walk) output = sendGetBulkWalk();
        else output = sendGetBulk();

        return output;
    }

    /**
     * Each attribute gets its own request. By default it is walked; only an attribute whose own
     * walk value is false receives a single GETBULK, and just the first binding of that response
     * is recorded.
     */
    public Document sendGetBulkWalk() throws Exception
    {
        doc = DocumentHelper.parseText("<root/>");
        root = doc.getRootElement();
        Snmp snmp = createSnmpSession();
        target = createTarget();

        for (int i = 0; i < attrVector.size(); i++)
        {
            boolean xmlWalk = true;
            AttributeBean attrBean = (AttributeBean) attrVector.get(i);
            VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));
            target.setVersion(version);
            target.setAddress(GenericAddress.parse("udp:" + host + "/" + port));

            // The attribute's own walk value overrides the default chosen above. The warning
            // reports the instance-wide walk flag as the value used instead.
            if (attrBean.getWalk() != null)
            {
                try
                {
                    xmlWalk = Boolean.valueOf(attrBean.getWalk());
                } catch (Exception e)
                {
                    logger.warn(MessageFormat.format(bundle.getString("illegal_value_for_parameter"), attrBean.getWalk(), "xmlWalk", new Boolean(walk)));
                }
            }

            snmp.listen();
            PDU request = createPDU(target);
            request.add(vb);
            request.setMaxRepetitions(maxRepetitions);
            request.setNonRepeaters(nonRepeaters);

            boolean res = true;

            if (xmlWalk)
            {
                res = walk(snmp, request, target);
                // A failed walk closes the session and returns null, discarding the bindings
                // already recorded for earlier attributes.
                if (!res) { snmp.close(); return null; }
                logger.debug("getbulk operation succes!!! ");
            } else
            {
                ResponseEvent responseEvent = snmp.send(request, target);

                if (responseEvent == null)
                {
                    logger.error("ResponseEvent is  null ");
                    snmp.close();
                    return null;
                }

                PDU response = responseEvent.getResponse();

                if (response == null)
                {
                    logger.error("ResponseEvent is not null but response = null");
                    snmp.close();
                    return null;
                }

                if (!printReport(response)) { snmp.close(); return null; }

                if (response.getErrorStatus() != 0)
                {
                    logger.error(MessageFormat.format(bundle.getString("snmp_operation_failed"),
                            "GETBULK", response.getErrorStatusText()));
                    snmp.close();
                    return null;
                }

                Vector vbVector = response.getVariableBindings();
                // Only the first binding of the bulk response is kept, even when max repetitions
                // returned more.
                VariableBinding varBinding = (VariableBinding) vbVector.get(0);
                String oid = varBinding.getOid().toString();
                String value = varBinding.getVariable().toString();

                root.addElement("pdu").addAttribute("oid", oid).addCDATA(value);

                logger.debug("operation get in getbulk" +
                        "" + response.getErrorStatusText());
            }
        }

        snmp.close();
        return doc;
    }

    /**
     * Runs in two phases: attributes whose walk value is true are walked one by one and removed
     * from attrVector, then every remaining attribute is placed in one shared request. Example:
     * for attributes A (walk true), B and C, A is walked and removed, and i goes from 0 to -1 and
     * back to 0 so B is not skipped; B and C then go out together.
     */
    public Document sendGetBulk() throws Exception
    {
        doc = DocumentHelper.parseText("<root/>");
        root = doc.getRootElement();
        Snmp snmp = createSnmpSession();
        target = createTarget();

        for (int i = 0; i < attrVector.size(); i++)
        {
            // Here the default is not to walk, the reverse of sendGetBulkWalk.
            boolean xmlWalk = false;
            AttributeBean attrBean = (AttributeBean) attrVector.get(i);
            VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));

            if (attrBean.getWalk() != null)
            {
                try
                {
                    xmlWalk = Boolean.valueOf(attrBean.getWalk());
                } catch (Exception e)
                {
                    logger.warn(MessageFormat.format(bundle.getString("illegal_value_for_parameter"), attrBean.getWalk(), "xmlWalk", new Boolean(walk)));
                }
            }

            target.setVersion(version);
            target.setAddress(GenericAddress.parse("udp:" + host + "/" + port));
            snmp.listen();
            PDU request = createPDU(target);
            request.add(vb);
            request.setMaxRepetitions(maxRepetitions);
            request.setNonRepeaters(nonRepeaters);

            if (xmlWalk)
            {
                boolean res = walk(snmp, request, target);
                if (!res) { snmp.close(); return null; }
                // walked attributes are not part of the combined request below
                attrVector.remove(i);
                i--;
                logger.debug("getbulk operation succes!!! ");
            }
        }

        if (attrVector.size() != 0)
        {
            target.setVersion(version);
            target.setAddress(GenericAddress.parse("udp:" + host + "/" + port));
            snmp.listen();
            // The type is switched to GETNEXT before the combined PDU is created, and pduType
            // stays GETNEXT on this instance afterwards.
            pduType = PDU.GETNEXT;
            PDU request = createPDU(target);

            for (int i = 0; i < attrVector.size(); i++)
            {
                boolean xmlWalk = false;
                AttributeBean attrBean = (AttributeBean) attrVector.get(i);
                VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));
                request.add(vb);
            }

            ResponseEvent responseEvent = snmp.send(request, target);
            PDU response = null;

            // A missing response event or response is only logged here, and the document is still
            // returned with whatever the walks added.
            if (responseEvent != null)
            {
                response = responseEvent.getResponse();

                if (response != null)
                {

                    if (!printReport(response)) { snmp.close(); return null; }

                    if (response.getErrorStatus() != 0)
                    {
                        logger.error(MessageFormat.format(bundle.getString("snmp_operation_failed"),
                                "GETBULK", response.getErrorStatusText()));
                        snmp.close();
                        return null;
                    }

                    Vector vbVector = response.getVariableBindings();

                    // Every binding of the response becomes its own pdu element, in response
                    // order.
                    for (int i = 0; i < vbVector.size(); i++)
                    {
                        VariableBinding varBinding = (VariableBinding) vbVector.get(i);
                        String oid = varBinding.getOid().toString();
                        String value = varBinding.getVariable().toString();
                        root.addElement("pdu").addAttribute("oid", oid).addCDATA(value);
                    }

                    logger.debug("getbulk operation  " +
                            "" + response.getErrorStatusText());
                } else
                {
                    logger.error("\n ResponseEvent in getbulk is not null but response = null");
                }
            } else
            {
                logger.error("\n ResponseEvent in getbulk is  null ");
            }
        }

        snmp.close();
        return doc;
    }

    /**
     * Repeats the request until processWalk reports the walk finished, and then returns true. A
     * null response, a report that printReport rejects or a non-zero error status stops it with
     * false. Only the first binding of request is walked, and its OID is kept as the subtree root.
     */
    private boolean walk(Snmp snmp, PDU request, Target target) throws Exception
    {
        // Non-repeaters are forced to 0 so the walked binding is repeated up to the max
        // repetitions in each request.
        request.setNonRepeaters(0);
        OID rootOID = request.get(0).getOid();
        PDU response = null;
        int objects = 0;
        int requests = 0;

        long startTime = System.currentTimeMillis();

        while (true)
        {
            requests++;
            ResponseEvent responseEvent = snmp.send(request, target);
            response = responseEvent.getResponse();

            if (response == null)
            {
                logger.error(MessageFormat.format(bundle.getString("snmp_operation_failed"),
                        "GETBULK", "Response from server is null for OID " + request.get(0).getOid()));
                return false;
            }

            if (!printReport(response)) return false;

            if (response.getErrorStatus() != 0)
            {
                logger.error(MessageFormat.format(bundle.getString("snmp_operation_failed"),
                        "WALK", response.getErrorStatusText()));
                return false;
            }

            // objects and requests only feed the debug summary logged when the walk ends.
            objects += response.size();

            if (processWalk(response, request, rootOID))
            {
                logger.debug("Total requests sent:    " + requests);
                logger.debug("Total objects received: " + objects);
                logger.debug("Total walk time:        " +
                        (System.currentTimeMillis() - startTime) + " milliseconds");

                return true;
            }
        }
    }

    /**
     * Appends each in-subtree binding to root and decides whether the walk is done; a false result
     * means request was rewritten to continue from the last binding. A non-zero error status or a
     * REPORT PDU ends the walk at once.
     */
    private boolean processWalk(PDU response, PDU request, OID rootOID)
    {
        if (response != null)
        {
            int errStatus = response.getErrorStatus();

            if ((errStatus == 0) && (response.getType() != PDU.REPORT))
            {
                boolean finished = false;
                // lastOID starts at the requested OID, so the first binding must be strictly
                // greater than it to be recorded.
                OID lastOID = request.get(0).getOid();

                for (int i = 0; (!finished) && (i < response.size()); i++)
                {
                    VariableBinding vb = response.get(i);

                    // stop once the response leaves the subtree of the root OID
                    if ((vb.getOid() == null) || (vb.getOid().size() < rootOID.size()) ||
                            (rootOID.leftMostCompare(rootOID.size(), vb.getOid()) != 0))
                    {
                        // Example: with root 1.3.6.1.2.1.1, the binding 1.3.6.1.2.1.2.1.0 differs
                        // in the seventh arc, so the walk ends without recording it.
                        finished = true;
                    } else
                    {
                        // SNMP exception values such as endOfMibView end the walk.
                        if (Null.isExceptionSyntax(vb.getVariable().getSyntax()))
                        {
                            finished = true;
                        } else if (vb.getOid().compareTo(lastOID) <= 0)
                        {
                            logger.debug("Variable received is not " +
                                    "lexicographic successor of requested " +
                                    "one:");
                            finished = true;
                        } else
                        {
                            root.addElement("pdu").addAttribute("oid", vb.getOid().toString()).addCDATA(vb.getVariable().toString());
                            lastOID = vb.getOid();
                        }
                    }
                }

                // An empty response ends the walk, which also keeps response.get(size - 1) below
                // from being called with index -1.
                if (response.size() == 0) finished = true;

                if (!finished)
                {
                    // continue the walk from the last received binding
                    VariableBinding next = response.get(response.size() - 1);
                    // The last binding becomes the next request's only binding with its value
                    // cleared to Null, and the request ID is reset to 0 before the resend.
                    next.setVariable(new Null());
                    request.set(0, next);
                    request.setRequestID(new Integer32(0));
                }

                return finished;
            } else
            {
                return true;
            }
        }
        return true;
    }
}
