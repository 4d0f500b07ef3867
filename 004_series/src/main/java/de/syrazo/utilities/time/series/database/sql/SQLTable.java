package de.syrazo.utilities.time.series.database.sql;

import de.syrazo.utilities.time.series.database.BooleanColumn;
import de.syrazo.utilities.time.series.database.Column;
import de.syrazo.utilities.time.series.database.ConnectionException;
import de.syrazo.utilities.time.series.database.ConstraintExpression;
import de.syrazo.utilities.time.series.database.DatabaseConnection;
import de.syrazo.utilities.time.series.database.DeleteExpression;
import de.syrazo.utilities.time.series.database.DoubleColumn;
import de.syrazo.utilities.time.series.database.InsertExpression;
import de.syrazo.utilities.time.series.database.IntColumn;
import de.syrazo.utilities.time.series.database.LongColumn;
import de.syrazo.utilities.time.series.database.QueryException;
import de.syrazo.utilities.time.series.database.QueryExpression;
import de.syrazo.utilities.time.series.database.Result;
import de.syrazo.utilities.time.series.database.ResultAggregator;
import de.syrazo.utilities.time.series.database.Row;
import de.syrazo.utilities.time.series.database.Selector;
import de.syrazo.utilities.time.series.database.StringColumn;
import de.syrazo.utilities.time.series.database.Table;
import de.syrazo.utilities.time.series.database.VisitingException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link Table} able to create, insert, update, delete and query tables in a SQL based database.
 * </p>
 * This table cares about its own state - its creation and the validity of the underlying DB structure. Clients can just work with it without
 * taking care of missing or deleted tables. This realized by using a state machine that implements the behavior of the queryied table
 * functions.
 */
public class SQLTable implements Table {

    /**
     * The logger of the table to log all changes.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SQLTable.class);
    /**
     * The database connection used for all database accesses.
     */
    private final DatabaseConnection databaseConnection;

    /**
     * The escaped table name.
     */
    private final String tableName;
    /**
     * The columns contained in this table.
     */
    private final Collection<Column> tableColumns;

    /**
     * The state that decorates all table access queries to behave appropriately.
     */
    private TableState tableState = TableState.UNKNOWN;

    /**
     * Initializes the table with the given argument values.
     * 
     * @param connection The database connection to be used by the table as a source for all creations, queries, ...
     * @param name The unescaped internal (i.e. as escaping is done implicitly for the client) name of the table.
     * @param columns All columns of the table.
     */
    public SQLTable(final DatabaseConnection connection, final String name, final Collection < Column > columns) {
        this.databaseConnection = Validate.notNull(connection, "connection must not be null");
        // tableName holds the escaped form, and every SQL pattern in this class places it inside
        // double quotes.
        this.tableName = escapeTableName(Validate.notNull(name, "name must not be null"));

        // The collection is copied, so later changes to the caller's collection do not affect the
        // table. columns is not validated, so a null argument fails inside the ArrayList
        // constructor with a NullPointerException.
        this.tableColumns = new ArrayList<>(columns);
    }

    private static String escapeTableName(final String name) {
        // This check runs only when assertions are enabled. The constructor has already rejected a
        // null name through Validate.
        assert name != null : "name must not be null";

        // Backslashes are doubled before backticks get a backslash prefix; in the other order the
        // added backslash would be doubled as well. For example, a\b`c becomes a\\b\`c, and a"b
        // becomes a""b.
        final String escapedBackslashes = name.replaceAll("\\\\", "\\\\\\\\");
        // the name is used inside double-quoted identifiers, so embedded double quotes are doubled
        return escapedBackslashes.replaceAll("`", "\\\\`").replace("\"", "\"\"");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized void create() throws QueryException {
        // The state performs any state transition itself. The debug line is reached only if no
        // exception was thrown.
        this.tableState.create(this);

        LOGGER.debug("Table '{}' created.", this.tableName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized void drop() throws QueryException {
        this.tableState.drop(this);

        LOGGER.debug("Table '{}' dropped.", this.tableName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized Result query(final QueryExpression expression) throws QueryException {
        Validate.notNull(expression, "expression must not be null");

        final Result result = this.tableState.query(this, expression);

        LOGGER.trace("Executed query on table '{}'.", this.tableName);

        return result;
    }

    /**
     * Runs the query through the current state and passes every result row to aggregator instead
     * of building a Result. From UNKNOWN or MISSING the table is created first.
     */
    @Override
    public final synchronized void reduce(final ResultAggregator aggregator, final QueryExpression expression) throws QueryException {
        Validate.notNull(aggregator, "aggregator must not be null");
        Validate.notNull(expression, "expression must not be null");

        this.tableState.reduce(this, aggregator, expression);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized void insert(final InsertExpression expression) throws QueryException {
        Validate.notNull(expression, "expression must not be null");

        this.tableState.insert(this, expression);

        LOGGER.trace("Executed update on table '{}'.", this.tableName);
    }

    /**
     * The DELETE statement is sent in state CREATED; UNKNOWN creates the table first, MISSING just
     * logs. This trace is written in every case that does not throw.
     */
    @Override
    public final synchronized void delete(final DeleteExpression expression) throws QueryException {
        Validate.notNull(expression, "expression must not be null");

        this.tableState.delete(this, expression);

        LOGGER.trace("Executed deletion expression on table '{}'.", this.tableName);
    }

    /**
     * Changes the internal state of the table for the state machine.
     * 
     * @param state The next state the table is in.
     */
    protected final synchronized void setTableState(final TableState state) {
        // The new state is validated after this log line. A null state is therefore logged, then
        // rejected, and the current state is left unchanged.
        LOGGER.trace("Switching table state from '{}' to '{}'.", this.tableState, state);

        this.tableState = Validate.notNull(state, "state must not be null");
    }

    /**
     * Return the table name.
     * 
     * @return The name of the table. It is immutable over the complete lifetime of the table.
     */
    @Override
    public final String getTableName() {
        // Returns the escaped name, ready to be put between double quotes in SQL, not the name
        // that was passed to the constructor.
        return this.tableName;
    }

    /**
     * Return the database connection.
     * 
     * @return The connection of the table to communicate with the database. This is just a wrapper class that gathers the real database
     *         connection.
     * @throws ConnectionException If the database connection fails.
     */
    protected final Connection getConnection() throws ConnectionException {
        return this.databaseConnection.getConnection();
    }

    /**
     * Returns all columns of this table.
     * 
     * @return Returns all columns of this table in a not specified order.
     */
    @Override
    public final Collection < Column > getColumns() {
        // This is a read-only view of the internal copy. Its iteration order is the order of the
        // collection given to the constructor.
        return Collections.unmodifiableCollection(this.tableColumns);
    }

    /**
     * Executes a given query on the database. No prepared statements are used.
     * 
     * @param sqlQuery The query to be executed.
     * @throws QueryException Thrown if the execution of the query fails.
     */
    protected final void executeQuery(final String sqlQuery) throws QueryException {
        // sqlQuery is executed exactly as given, without parameters. The callers in this class
        // build it from fixed patterns and the escaped table name.
        Validate.notNull(sqlQuery, "sqlQuery must not be null");

        LOGGER.trace("Executing query: '{}'", sqlQuery);

        try {
            // Only the statement is closed here. The connection belongs to databaseConnection and
            // stays open for later calls.
            final Connection jdbcConnection = this.databaseConnection.getConnection();
            final Statement statement = jdbcConnection.createStatement();
            try {
                statement.execute(sqlQuery);
                LOGGER.trace("Query '{}' executed.", sqlQuery);
            }
            finally {
                statement.close();
            }
        }
        catch (final ConnectionException e) {
            throw new QueryException(e);
        }
        catch (final SQLException e) {
            throw new QueryException(e);
        }
    }

    /**
     * Executes the given insert expression.
     * 
     * @param expression The expression with all rows to insert.
     * @throws QueryException Thrown if the arguments cause an error inside the database.
     */
    protected final void executeInsert(final InsertExpression expression) throws QueryException {
        Validate.notNull(expression, "expression must not be null");

        try {
            final Connection connection = this.databaseConnection.getConnection();
            // This visitor builds the INSERT text for this table and expression, and the row
            // visitor uses it again to bind each row's values.
            final SQLInsertExpressionVisitor insertExpressionParser = new SQLInsertExpressionVisitor(this, expression);
            final PreparedStatement preparedStatement = connection.prepareStatement(insertExpressionParser.getStatement());
            final Row.RowVisitor rowVisitor = new SQLRowVisitor(preparedStatement, insertExpressionParser);
            // One prepared statement is reused and executed once per row, without batching, and
            // closed afterwards. If a row fails, the rows already executed are not undone by this
            // method.
            try {
                for (final Row row : expression.getRows()) {
                    row.accept(rowVisitor);
                    preparedStatement.executeUpdate();
                }
            }
            finally {
                preparedStatement.close();
            }

        }
        catch (final ConnectionException e) {
            throw new QueryException(e);
        }
        catch (final SQLException e) {
            throw new QueryException(e);
        }
        catch (final IllegalStateException e) {
            // SQLRowVisitor reports a parameter that could not be set this way.
            throw new QueryException(e);
        }
    }

    /**
     * All instances of this interface represent the state of the table. When the state changes, a new state may be set using the
     * {@link SQLTable#setTableState(SQLTable.TableState)} function.
     */
    static interface TableState {

        /**
         * Each state is a single stateless instance shared by all tables. Everything a state works
         * on comes from the context argument.
         */
        final TableState UNKNOWN = new Unknown();
        final TableState MISSING = new Missing();
        final TableState CREATED = new Created();

        /**
         * Called when the table shall be created.
         * <p>
         * 
         * Calling this function sets the state of the table to {@link #CREATED}.
         * 
         * @param context The context table to work with.
         * @throws QueryException Thrown if the table could not be created at the database.
         */
        void create(SQLTable context) throws QueryException;

        /**
         * Called when the table shall be dropped.
         * 
         * <p>
         * Calling this function sets the state of the table to {@link #MISSING}.
         * 
         * @param context The context table to work with.
         * @throws QueryException Thrown if the table could not be dropped at the database.
         */
        void drop(SQLTable context) throws QueryException;

        /**
         * Called when the table shall be queried with the given query.
         * 
         * @param context The context table to work with.
         * @param query The query to evaluate. It contains all needed information.
         * @return A {@link Result} that represents the response that the database produced.
         * @throws QueryException Thrown if the table could not be queried because of communication problems.
         */
        Result query(SQLTable context, QueryExpression query) throws QueryException;

        /**
         * Runs the query and hands each result row to aggregator. It follows the same state rules
         * as query: the table is created first unless it is already CREATED.
         */
        void reduce(SQLTable context, ResultAggregator aggregator, QueryExpression query) throws QueryException;

        /**
         * Called when the table shall be updated with the given expression.
         * 
         * @param context The context table to work with.
         * @param expression The expression containing the rows to insert.
         * @throws QueryException Thrown when the table could not be updated because of communication problems.
         */
        void insert(SQLTable context, InsertExpression expression) throws QueryException;

        /**
         * Called when a deletion shall be invoked on the table.
         * 
         * @param context The context table to work with.
         * @param expression The expression to evaluate. It should contain constraints to evaluate.
         * @throws QueryException Thrown when the deletion could not be executed.
         */
        void delete(SQLTable context, DeleteExpression expression) throws QueryException;

        /**
         * This state represents an unknown table. It can remain in this state until another function is invoked on the wrapping table. To
         * ensure that an operation is executed, the state shall first get created to be able to conduct this function. This ensures that
         * even external changes that destroyed the internal database table do not lead to long waiting times of a function call.
         * <p>
         * 
         * 
         * Creation, queries, inserts and deletions move the state to {@link TableState#CREATED}, a drop moves it to {@link TableState#MISSING}.
         */
        static class Unknown implements TableState {

            /**
             * The logger to log all atomic state transitions taken out of an unknown state.
             */
            private static final Logger LOGGER_UNKNOWN = LoggerFactory.getLogger(Unknown.class);

            /**
             * {@inheritDoc}
             * 
             * Does nothing but calls {@link TableState#MISSING} to create the table. The next state is then {@link TableState#CREATED}.
             */
            @Override
            public final void create(final SQLTable context) throws QueryException {
                LOGGER_UNKNOWN.trace("Creating table from state '{}'.", this);

                // CREATE TABLE IF NOT EXISTS succeeds whether or not the table already exists.
                // That is why an unknown table can be treated as missing here.
                MISSING.create(context);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final void drop(final SQLTable context) throws QueryException {
                Validate.notNull(context, "context must not be null");

                LOGGER_UNKNOWN.trace("Dropping table from state '{}'.", this);

                // DROP TABLE IF EXISTS succeeds whether or not the table exists. On success the
                // state becomes MISSING.
                CREATED.drop(context);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final Result query(final SQLTable context, final QueryExpression query) throws QueryException {
                Validate.notNull(context, "context must not be null");
                Validate.notNull(query, "query must not be null");

                LOGGER_UNKNOWN.trace("Querying table from state '{}'. Thus we have to assume that the table does not exist.", this);

                // From UNKNOWN the table is created before the first query, insert or reduce. The
                // call then goes straight to CREATED rather than back through the table, so it is
                // not dispatched twice.
                MISSING.create(context);

                return CREATED.query(context, query);
            }

            /**
             * There are no null checks here; SQLTable.reduce validates both arguments before
             * dispatching to this state.
             */
            @Override
            public final void reduce(final SQLTable context, final ResultAggregator aggregator, final QueryExpression query)
                    throws QueryException {
                LOGGER_UNKNOWN.trace("Updating table from state '{}'. Thus we have to assume that the table does not exist.", this);

                MISSING.create(context);

                CREATED.reduce(context, aggregator, query);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final void insert(final SQLTable context, final InsertExpression expression) throws QueryException {
                Validate.notNull(context, "context must not be null");
                Validate.notNull(expression, "expression must not be null");

                LOGGER_UNKNOWN.trace("Updating table from state '{}'. Thus we have to assume that the table does not exist.", this);

                MISSING.create(context);

                CREATED.insert(context, expression);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final void delete(final SQLTable context, final DeleteExpression expression) throws QueryException {
                Validate.notNull(context, "context must not be null");
                Validate.notNull(expression, "expression must not be null");

                LOGGER_UNKNOWN.trace("Deletion queried from an unknown table state. Moving to created state to fulfil the request.");

                // As query, reduce and insert do, the table is created first and the deletion then
                // runs in state CREATED.
                MISSING.create(context);

                CREATED.delete(context, expression);
            }

            /**
             * The state can be printed in a human readable way using this function.
             * 
             * @return The state as a human readable string.
             */
            @Override
            public final String toString() {
                return "UNKNOWN";
            }

        }

        /**
         * This state represents a table that does not exist in the database.
         * <p>
         * Queries and inserts on a missing table create the table first and are then performed on the created table. Drops and deletions
         * do nothing.
         */
        static class Missing implements TableState {

            /**
             * The logger to log all atomic state transitions taken out of an missing state.
             */
            private static final Logger LOGGER_MISSING = LoggerFactory.getLogger(Missing.class);

            /**
             * Used for creating a table on the database using a SQL statement.
             */
            private static final String CREATE_TABLE_PATTERN = "CREATE TABLE IF NOT EXISTS \"%s\" (%s)";

            /**
             * {@inheritDoc}
             */
            @Override
            public final void create(final SQLTable context) throws QueryException {
                assert context != null : "context must not be null";

                LOGGER_MISSING.trace("Create invoked on a missing table. A table will be created.");

                // The column definitions come from createFieldQueryPart in the order of
                // getColumns.
                context.executeQuery(String.format(CREATE_TABLE_PATTERN, context.getTableName(), createFieldQueryPart(context.getColumns())));

                // The state is set only after the CREATE statement succeeded. A failed creation
                // throws first and leaves the previous state in place.
                context.setTableState(CREATED);
            }

            /**
             * Generates a query part that can be put into a newly generated table to create all wanted fields.
             * 
             * @param columns All fields to be included in the resulting query part.
             * @return A query part to create a table that contains all wanted fields.
             */
            private static String createFieldQueryPart(final Iterable < Column > columns) {
                assert columns != null : "columns must not be null";

                // The visitor gathers one definition per visited column, and its toString gives
                // the text placed inside the parentheses of CREATE TABLE.
                final SQLColumnTranslatingVisitor translatingVisitor = new SQLColumnTranslatingVisitor();

                for (final Column column : columns) {
                    column.accept(translatingVisitor);
                }

                return translatingVisitor.toString();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final void drop(final SQLTable context) {
                // No statement is sent to the database. A table that exists in the database
                // despite this state is left in place.
                LOGGER_MISSING.trace("Drop invoked on a missing table. Nothing to do.");

                // Nothing to do as this table can't be dropped
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final Result query(final SQLTable context, final QueryExpression query) throws QueryException {
                LOGGER_MISSING.trace("Missing table queried. Table will be created and queried afterwards.");

                // This goes through the table again. The current state is MISSING, so it runs
                // MISSING.create and switches to CREATED, and the following query then dispatches
                // to CREATED. The table's monitor is reentrant, so the nested synchronized calls
                // do not block. If creation throws, the state stays MISSING and the query is not
                // run.
                context.create();

                return context.query(query);
            }

            @Override
            public final void reduce(final SQLTable context, final ResultAggregator aggregator, final QueryExpression query)
                    throws QueryException {
                LOGGER_MISSING.trace("Missing table queried with aggregation. Table will be created and queried afterwards.");

                context.create();

                context.reduce(aggregator, query);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final void insert(final SQLTable context, final InsertExpression expression) throws QueryException {
                LOGGER_MISSING.trace("Missing table shall be updated. Table will be created and updated afterwards.");

                context.create();

                context.insert(expression);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final void delete(final SQLTable context, final DeleteExpression expression) {
                // No statement is sent and the state is not changed.
                LOGGER_MISSING.trace("Table '{}' does not exist. Queried deletion not executed.", context);
            }

            /**
             * Returns the human readable form of the state.
             * 
             * @return A string of the human readable form of the state.
             */
            @Override
            public final String toString() {
                return "MISSING";
            }
        }

        /**
         * This state represents a table that is sure to exist in the database.
         * <p>
         * 
         * In this state, table creation does nothing and a drop removes the table from the database and moves to
         * {@link TableState#MISSING}. All other actions are executed directly on the existing table.
         */
        static class Created implements TableState {

            /**
             * The logger to log all atomic state transitions taken out of a created state.
             */
            private static final Logger LOGGER_CREATED = LoggerFactory.getLogger(Created.class);

            /**
             * Used for dropping a table on the database with SQL.
             */
            private static final String DROP_TABLE_PATTERN = "DROP TABLE IF EXISTS \"%s\"";

            /**
             * Used to delete from this table with a WHERE clause.
             */
            private static final String DELETE_FROM_TABLE_PATTERN = "DELETE FROM \"%s\" WHERE %s";

            /**
             * Generate selects with or without an appending where clause depending on if constraints exist or not.
             */
            private static final String SELECT_PATTERN = "SELECT %s FROM \"%s\" %s";
            /**
             * With selector part S, table name T, constraint C and result-modifier part M, this
             * gives SELECT S FROM "T" where C M. SELECT_PATTERN gives the same without the where
             * part.
             */
            private static final String SELECT_WHERE_PATTERN = "SELECT %s FROM \"%s\" where %s %s";

            /**
             * {@inheritDoc}
             */
            @Override
            public final void create(final SQLTable context) {
                LOGGER_CREATED.trace("Create invoked on already created table. Nothing to do.");

                // Nothing to do.
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final void drop(final SQLTable context) throws QueryException {
                assert context != null : "context must not be null";

                LOGGER_CREATED.trace("Drop invoked on already created table. Will drop the table an move on to state '{}'.", MISSING);

                // The table name goes between double quotes, so it must already be escaped, as
                // getTableName guarantees.
                context.executeQuery(String.format(DROP_TABLE_PATTERN, context.getTableName()));

                // The state is set only after the DROP statement succeeded. A failed drop throws
                // and the table stays CREATED.
                context.setTableState(MISSING);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final Result query(final SQLTable context, final QueryExpression query) throws QueryException {
                Validate.notNull(context, "context must not be null");
                Validate.notNull(query, "query must not be null");

                LOGGER_CREATED.trace("Processing query '{}'.", query);

                final String sqlQuery = createSQLQuery(context, query);

                try {
                    final Connection jdbcConnection = context.getConnection();

                    // The query uses a scrollable, read-only cursor, whereas reduce uses a
                    // forward-only one.
                    final PreparedStatement preparedStatement = jdbcConnection.prepareStatement(sqlQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
                    try {
                        final ConstraintExpression constrain = query.getConstrain();
                        if (constrain != null) {
                            // Binds the constraint's values to the placeholders that
                            // createSQLQuery wrote. This is a second walk over the same
                            // constraint, so it must visit the values in the same order as the
                            // first walk, or they land on the wrong parameters.
                            constrain.accept(new SQLStatementFillingConstraintExpressionVisitor(preparedStatement));
                        }

                        final ResultSet resultSet = preparedStatement.executeQuery();
                        try {
                            // The result set is closed right after this call, so createResult has
                            // to take every value it needs out of it before returning.
                            return SQLResultCreator.createResult(query.getSelectors(), resultSet);
                        }
                        finally {
                            resultSet.close();
                        }

                    }
                    finally {
                        preparedStatement.close();
                    }

                }
                catch (final OutOfMemoryError e) {
                    // An OutOfMemoryError raised while running the query or building the result
                    // reaches callers as a QueryException rather than as an Error.
                    throw new QueryException(e);
                }
                catch (final ConnectionException e) {
                    throw new QueryException(e);
                }
                catch (final SQLException e) {
                    throw new QueryException(e);
                }
                catch (final VisitingException e) {
                    throw new QueryException(e);
                }
            }

            /**
             * Creates a SQL query string from a {@link QueryExpression} and the given table.
             * 
             * @param context The table to query.
             * @param query The query that shall be converted into SQL.
             * @return A SQL query that is able be conducted on a database.
             * @throws QueryException Thrown if the query can't be translated to SQL.
             */
            private static String createSQLQuery(final SQLTable context, final QueryExpression query) throws QueryException {
                assert context != null : "context must not be null";
                assert query != null : "query must not be null";

                // This visitor supplies the selector part and the result-modifier part. The
                // constraint is translated separately below.
                final SQLSelectionQueryExpressionVisitor expressionVisitor = new SQLSelectionQueryExpressionVisitor(context);
                query.accept(expressionVisitor);

                final ConstraintExpression constrain = query.getConstrain();
                // Without a constraint the where keyword is left out entirely, and query and
                // reduce bind no parameters.
                if (constrain != null) {
                    final SQLConstraintExpressionVisitor constraintExpressionVisitor = new SQLConstraintExpressionVisitor();
                    try {
                        constrain.accept(constraintExpressionVisitor);
                    }
                    catch (VisitingException e) {
                        throw new QueryException(e);
                    }

                    return String.format(
                            SELECT_WHERE_PATTERN,
                            expressionVisitor.getSelectorStatementPart(),
                            context.getTableName(),
                            constraintExpressionVisitor.getStatement(),
                            expressionVisitor.getResultModifierStatementPart());
                }

                return String.format(SELECT_PATTERN, expressionVisitor.getSelectorStatementPart(), context.getTableName(),
                        expressionVisitor.getResultModifierStatementPart());
            }

            @Override
            public final void reduce(final SQLTable context, final ResultAggregator aggregator, final QueryExpression query)
                    throws QueryException {
                Validate.notNull(context, "context must not be null");
                Validate.notNull(aggregator, "aggregator must not be null");
                Validate.notNull(query, "query must not be null");

                LOGGER_CREATED.trace("Processing query '{}'.", query);

                final String sqlQuery = createSQLQuery(context, query);

                try {
                    final Connection jdbcConnection = context.getConnection();

                    /**
                     * The ResultSet is iterated only once, so a forward-only, read-only cursor is used.
                     */
                    final PreparedStatement preparedStatement = jdbcConnection.prepareStatement(sqlQuery, ResultSet.TYPE_FORWARD_ONLY,
                            ResultSet.CONCUR_READ_ONLY);

                    try {
                        final ConstraintExpression constrain = query.getConstrain();
                        if (constrain != null) {
                            constrain.accept(new SQLStatementFillingConstraintExpressionVisitor(preparedStatement));
                        }

                        final ResultSet resultSet = preparedStatement.executeQuery();

                        try {
                            // One Row instance is reused for every result row, and each pass of
                            // the loop overwrites its values. An aggregator that keeps the row
                            // must copy what it needs inside visit.
                            final Row resultRow = new SQLResultAggregatingRow();
                            final Column.ColumnVisitor resultSetVisitor = new ResultSetColumnVisitor(resultRow, resultSet);

                            /**
                             * Iterate over the whole ResultSet and aggregate all results.
                             */
                            while (resultSet.next()) {
                                // For each result row, only the columns named by the query's
                                // selectors are read.
                                for (final Selector selector : query.getSelectors()) {
                                    /**
                                     * Copy all data from the ResultSet into our new Row.
                                     */
                                    selector.getColumn().accept(resultSetVisitor);
                                }

                                aggregator.visit(resultRow);
                            }

                        }
                        finally {
                            resultSet.close();
                        }

                    }
                    finally {
                        preparedStatement.close();
                    }

                }
                catch (final ConnectionException e) {
                    throw new QueryException(e);
                }
                catch (final SQLException e) {
                    throw new QueryException(e);
                }
                catch (final VisitingException e) {
                    throw new QueryException(e);
                }
            }

            /**
             * Copies the current row of the result set into row one column at a time, reading each
             * value by the column's name. For SQL NULL, the JDBC primitive getters give false, 0
             * or 0.0, while getString gives null.
             */
            private static class ResultSetColumnVisitor implements Column.ColumnVisitor {
                private final Row row;
                private final ResultSet resultSet;

                public ResultSetColumnVisitor(final Row row, final ResultSet resultSet) {
                    this.resultSet = Validate.notNull(resultSet, "resultSet must not be null");
                    this.row = Validate.notNull(row, "row must not be null");
                }

                @Override
                public final void visit(final BooleanColumn column) {
                    assert column != null : "column must not be null";

                    try {
                        this.row.setValue(column, this.resultSet.getBoolean(column.getName()));
                    }
                    catch (final SQLException e) {
                        // The SQLException is wrapped in an unchecked exception because visit
                        // declares no checked exceptions. reduce does not catch
                        // IllegalStateException, so callers receive it instead of a
                        // QueryException.
                        final String message = String.format("Error reading column '%s' from resultSet: %s", column.getName(), e.getMessage());
                        throw new IllegalStateException(message, e);
                    }
                }

                @Override
                public final void visit(final IntColumn column) {
                    assert column != null : "column must not be null";

                    try {
                        this.row.setValue(column, this.resultSet.getInt(column.getName()));
                    }
                    catch (final SQLException e) {
                        final String message = String.format("Error reading column '%s' from resultSet: %s", column.getName(), e.getMessage());
                        throw new IllegalStateException(message, e);
                    }
                }

                @Override
                public final void visit(final DoubleColumn column) {
                    assert column != null : "column must not be null";

                    try {
                        this.row.setValue(column, this.resultSet.getDouble(column.getName()));
                    }
                    catch (final SQLException e) {
                        final String message = String.format("Error reading column '%s' from resultSet: %s", column.getName(), e.getMessage());
                        throw new IllegalStateException(message, e);
                    }
                }

                @Override
                public final void visit(final LongColumn column) {
                    assert column != null : "column must not be null";

                    try {
                        this.row.setValue(column, this.resultSet.getLong(column.getName()));
                    }
                    catch (final SQLException e) {
                        final String message = String.format("Error reading column '%s' from resultSet: %s", column.getName(), e.getMessage());
                        throw new IllegalStateException(message, e);
                    }
                }

                @Override
                public final void visit(final StringColumn column) {
                    assert column != null : "column must not be null";

                    try {
                        this.row.setValue(column, this.resultSet.getString(column.getName()));
                    }
                    catch (final SQLException e) {
                        final String message = String.format("Error reading column '%s' from resultSet: %s", column.getName(), e.getMessage());
                        throw new IllegalStateException(message, e);
                    }
                }

            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final void insert(final SQLTable context, final InsertExpression expression) throws QueryException {
                assert context != null : "context must not be null";
                assert expression != null : "expression must not be null";

                // An empty insert is skipped, so no statement is prepared for it. The trace below
                // is logged either way.
                if (!expression.getRows().isEmpty()) {
                    context.executeInsert(expression);
                }

                LOGGER_CREATED.trace("Processed insert expression for table '{}'", context.getTableName());
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final void delete(final SQLTable context, final DeleteExpression expression) throws QueryException {
                Validate.notNull(context, "context must not be null");
                Validate.notNull(expression, "expression must not be null");

                final SQLConstraintExpressionVisitor constraintExpressionVisitor = new SQLConstraintExpressionVisitor();
                try {
                    expression.accept(constraintExpressionVisitor);
                }
                catch (final VisitingException e) {
                    throw new QueryException(e);
                }
                // The constraint text becomes the WHERE clause, and its values are bound below.
                // DELETE is always sent with a WHERE part.
                final String sqlQuery = String.format(DELETE_FROM_TABLE_PATTERN, context.getTableName(), constraintExpressionVisitor.getStatement());

                try {
                    final Connection connection = context.getConnection();
                    final PreparedStatement preparedStatement = connection.prepareStatement(sqlQuery);
                    try {
                        // Binds the constraint's values to the placeholders in sqlQuery. This walk
                        // must visit the values in the same order as the walk that produced the
                        // WHERE text above.
                        expression.accept(new SQLStatementFillingConstraintExpressionVisitor(preparedStatement));
                        preparedStatement.execute();
                    }
                    finally {
                        preparedStatement.close();
                    }
                }
                catch (final ConnectionException e) {
                    throw new QueryException(e);
                }
                catch (final SQLException e) {
                    throw new QueryException(e);
                }
                catch (final VisitingException e) {
                    throw new QueryException(e);
                }

                LOGGER_CREATED.trace("Deleted from table '{}' with query '{}'.", context, sqlQuery);
            }

            /**
             * The state can be printed in a human readable way using this function.
             * 
             * @return The state as a human readable string.
             */
            @Override
            public final String toString() {
                return "CREATED";
            }
        }
    }
}
