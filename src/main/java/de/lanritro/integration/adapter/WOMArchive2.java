/*
 * Copies cars whose offer_expiration is more than three months in the past from the WOM_DS
 * database into WOM_DS2, table by table. doArchive selects the expired car ids and groups them
 * into comma-separated chunks of up to 100. For each chunk it calls replaceData on five tables,
 * copying every matching row with a generic insert whose values setSQLValue binds by column type.
 * All inserts share one destination transaction that is committed only at the end. Progress and
 * errors are appended under a WOMArchive element added to the input document, which is returned.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class WOMArchive2 implements de.lanritro.integration.adapter.core.Adapter{

    private static final Logger logger = Logger.getLogger(WOMArchive.class);
    ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    private Status status;

    private ConfigurationBean config = new ConfigurationBean();

    public class ConfigurationBean {
    }

    public void cleanup() throws AdapterException {
    }

    public Object getConfigurationBean() {
        return config;
    }

    public void init(Status status, long adapterId) throws AdapterException {
        this.status = status;
    }

    public X4Document doArchive(X4Document input) {

        Document domdoc = null;
        X4Document returnDoc = input;
        // Status starts as error and becomes ok only after the final commit, so any exception path
        // leaves it set to error, and the finally block uses that to decide on rollback.
        status.setError();
        String table = null;
        Element baseEl = null;
        Connection sourceConn = null;
        Connection destinationConn = null;

        try {
            domdoc = input.getAsDocument();
            baseEl = domdoc.getRootElement().addElement("WOMArchive");

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -3);
            // Calendar months are zero-based, hence the +1. Month and day are not zero-padded in
            // the timestamp literal.
            String date = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DATE) + " 00:00:00.0000";

            Element pomEl = baseEl.addElement("checkdate");
            pomEl.setText(date);

            Context context = new InitialContext();
            DataSource dataSource = (javax.sql.DataSource) context.lookup ("java:/WOM_DS");
            sourceConn = dataSource.getConnection();
            DataSource dataSource2 = (javax.sql.DataSource) context.lookup ("java:/WOM_DS2");
            destinationConn = dataSource2.getConnection();
            // Autocommit is off, so every chunk and table is part of one transaction: the commit
            // at the end publishes all of them, and an error rolls all of them back.
            destinationConn.setAutoCommit(false);
            Statement carIDsStmt = sourceConn.createStatement();
            ResultSet carIDsResult = carIDsStmt.executeQuery("select car_id from car where offer_expiration < timestamp'"+date+"'");
            logger.debug("select car_id from car where offer_expiration < timestamp'"+date+"'");
            // isBeforeFirst is true only when the result has rows, so an empty result stays at row
            // 0 and the loop below never runs.
            if(carIDsResult.isBeforeFirst() && !carIDsResult.isAfterLast()) {
                carIDsResult.next();
            }

            // copy the expired cars in chunks of up to 100 ids
            while(carIDsResult.getRow() > 0 && !carIDsResult.isAfterLast()) {
                StringBuffer sb = new StringBuffer();
                // Each pass takes up to 100 ids and leaves the cursor on the first id of the next
                // chunk. For example, 250 ids give chunks of 100, 100 and 50, after which
                // isAfterLast ends the loop.
                for(int i=0;i<100 && !carIDsResult.isAfterLast(); i++) {
                    if(i!=0) sb.append(",");
                    sb.append(carIDsResult.getString(1));
                    carIDsResult.next();
                }
                logger.debug(sb.toString());
                pomEl = baseEl.addElement("car_id");
                pomEl.setText(sb.toString());
                // Rows are copied table by table in this order for each chunk.
                String[] tables = {"car","sf_car","buyer_car","equipment_car","offer"};

                for(int i=0;i<tables.length;i++) {
                    // Kept in a field-level local so that an SQLException can name the table being
                    // copied; reset to null between chunks.
                    table = tables[i];
                    replaceData(sourceConn, destinationConn, table, sb.toString());
                    pomEl = baseEl.addElement("info");
                    pomEl.setText("Copy OK.");
                    pomEl.addAttribute("table", table);
                }
                table = null;
            }
            destinationConn.commit();
            status.setOk();
        }catch(DocumentException e) {
            // Reached only when the input cannot be parsed; domdoc is then null and the unchanged
            // input is returned.
            LogHelper.generalError(e);
        }catch(SQLException e) {
            LogHelper.generalError(e);
            Element pomEl = baseEl.addElement("error");
            pomEl.setText(e.getMessage());
            if(table!=null) {
                pomEl.addAttribute("table", table);
            }
        }catch(NamingException e) {
            LogHelper.generalError(e);
            Element pomEl = baseEl.addElement("error");
            pomEl.setText("Unable to get DB connection: "+e.getMessage());
        }finally {
            try {
                if(sourceConn!=null) {
                    sourceConn.close();
                }
                // Runs before the destination connection is closed, undoing every insert of this
                // call when any step failed.
                if(status.isError()) {
                    destinationConn.rollback();
                }
                if(destinationConn != null) {
                    // Autocommit is restored before close, and any exception during cleanup is
                    // swallowed.
                    destinationConn.setAutoCommit(true);
                    destinationConn.close();
                }
            }catch(Exception e) {}
        }

        // When parsing succeeded, the returned document is the input plus the WOMArchive report
        // element.
        if(domdoc != null) {
            returnDoc = X4DocumentFactory.createX4Document(domdoc);
        }

        return returnDoc;

    }

    /**
     * inCondition is the comma-separated id list built by doArchive, placed directly inside "in
     * (...)".
     */
    private void replaceData(Connection sourceConn, Connection destinationConn, String table, String inCondition) throws SQLException{
        logger.debug("select * from "+table + " where car_id in ("+inCondition+")");
        Statement sourceStmt = sourceConn.createStatement();
        ResultSet sourceRes = sourceStmt.executeQuery("select * from "+table + " where car_id in ("+inCondition+")");
        sourceRes.next();
        // After the first next(), getRow() >= 1 holds only if the select returned at least one
        // row; with no rows nothing is inserted.
        if (!(sourceRes.isAfterLast() && sourceRes.isBeforeFirst()) && sourceRes.getRow() >= 1) {
            int colCount = sourceRes.getMetaData().getColumnCount();
            logger.debug("Column count: "+colCount);
            StringBuffer sb = new StringBuffer();

            sb.append("insert into ");
            sb.append(table);
            sb.append(" values(");

            // One placeholder per source column, e.g. three columns give "insert into car
            // values(?,?,?)". The destination table must therefore have the same column count and
            // order as the source.
            for(int i=0;i<colCount;i++) {
                if(i != 0) {
                    sb.append(",");
                }
                sb.append("?");
            }

            sb.append(")");
            logger.debug(sb.toString());

            PreparedStatement prepStmt = destinationConn.prepareStatement(sb.toString());
            ResultSetMetaData metadata = sourceRes.getMetaData();

            // The prepared statement is reused for every row; each parameter is bound again for
            // every row before executeUpdate.
            while (!sourceRes.isAfterLast()) {
                for (int i = 1; i <= colCount; i++) {
                    logger.debug(" " + i + " " + metadata.getColumnName(i) + " " +
                                          " " + metadata.getColumnType(i) + " " +
                                          metadata.getColumnTypeName(i));
                    setSQLValue(prepStmt, sourceRes, i);
                }
                logger.debug("Executing: ");
                prepStmt.executeUpdate();
                sourceRes.next();
            }
            prepStmt.close();
        }
        sourceStmt.close();
    }

    /**
     * Binds column "column" of the current source row to the parameter with the same index,
     * choosing the setter from the java.sql.Types code that getColumnType reports.
     */
    private void setSQLValue(PreparedStatement prepStmt, ResultSet sourceRes, int column)throws java.sql.SQLException{
        ResultSetMetaData metadata = sourceRes.getMetaData();
        int type = metadata.getColumnType(column);
        // read once so that wasNull() reflects this column
        sourceRes.getString(column);
        if (sourceRes.wasNull()) {
            // The null is bound with the column's own type code, as setNull requires.
            prepStmt.setNull(column,metadata.getColumnType(column));
            return;
        }
        switch (type) {
            case 16:
                prepStmt.setBoolean(column,sourceRes.getBoolean(column));
            break;
            case -6:
            case 4:
                prepStmt.setInt(column,sourceRes.getInt(column));
            break;
            case 2:
            case 3:
                prepStmt.setBigDecimal(column,sourceRes.getBigDecimal(column));
            break;
            case -5:
                prepStmt.setLong(column,sourceRes.getLong(column));
            break;
            case 2003:
                prepStmt.setArray(column,sourceRes.getArray(column));
            break;
            case 1:
            case 12:
            case -1:
                prepStmt.setString(column,sourceRes.getString(column));
            break;
            case 91:
                prepStmt.setDate(column,sourceRes.getDate(column));
            break;
            case 92:
                prepStmt.setTime(column,sourceRes.getTime(column));
            break;
            case 93:
                prepStmt.setTimestamp(column,sourceRes.getTimestamp(column));
            break;
            case 8:
                prepStmt.setDouble(column,sourceRes.getDouble(column));
            break;
            case 6:
                prepStmt.setFloat(column,sourceRes.getFloat(column));
            break;
            default:
                // Reached only for non-null values, since nulls returned above, so getObject is
                // not null here.
                logger.debug(sourceRes.getObject(column).getClass().getName());
                prepStmt.setObject(column,sourceRes.getObject(column));
        }
    }

}
