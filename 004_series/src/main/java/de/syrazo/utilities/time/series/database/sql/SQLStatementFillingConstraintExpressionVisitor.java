/*
 * Binds the literal values of a tree of constraint expressions to the ? placeholders of a JDBC
 * prepared statement. Each typed visit calls the matching setter at the current parameter index
 * and then advances the index. A composed expression visits its left side before its right, so
 * values are bound depth-first, left to right, and that order must match the placeholders in the
 * statement's SQL text. The index lives in the instance, so one visitor serves a single pass over
 * one statement.
 */
package de.syrazo.utilities.time.series.database.sql;

import de.syrazo.utilities.time.series.database.ConstraintExpression;
import de.syrazo.utilities.time.series.database.ConstraintExpressionVisitor;
import de.syrazo.utilities.time.series.database.VisitingException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills constraint expressions into the placeholder of a prepared statement.
 * <p>
 * Implements the double visit pattern in order to attach constraint expressions to prepared statement.
 * </p>
 */
class SQLStatementFillingConstraintExpressionVisitor implements ConstraintExpressionVisitor {

    private static final Logger LOGGER = LoggerFactory.getLogger(SQLStatementFillingConstraintExpressionVisitor.class);

    private final PreparedStatement preparedStatement;

    /**
     * JDBC parameter indices start at 1. After binding n values this holds n + 1, so a second pass
     * with the same instance would continue past the placeholders already filled.
     */
    private int statementIndex = 1;

    /**
     * @param statement SQL Statement.
     */
    public SQLStatementFillingConstraintExpressionVisitor(PreparedStatement statement) {
        preparedStatement = Validate.notNull(statement, "statement must not be null");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitColumnConstraintExpression(ConstraintExpression.ColumnConstraintExpression.BooleanColumnConstraintExpression expression) throws VisitingException {
        // A null expression fails with NullPointerException from Validate before any parameter is
        // touched.
        Validate.notNull(expression, "expression must not be null");
        try {
            // The index advances only after the setter returns, so a failed bind leaves it on the
            // parameter that could not be set, which is the index logged below.
            preparedStatement.setBoolean(statementIndex, expression.getValue());
            statementIndex++;
        } catch (SQLException e) {
            // Only the message is logged. The SQLException itself travels on as the cause of the
            // VisitingException, which ends the traversal.
            LOGGER.error("Unable to set parameter '{}' on prepared statement: {}", statementIndex, e.getMessage());
            throw new VisitingException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitColumnConstraintExpression(ConstraintExpression.ColumnConstraintExpression.IntegerColumnConstraintExpression expression) throws VisitingException {
        Validate.notNull(expression, "expression must not be null");
        try {
            preparedStatement.setInt(statementIndex, expression.getValue());
            statementIndex++;
        } catch (SQLException e) {
            LOGGER.error("Unable to set parameter '{}' on prepared statement: {}", statementIndex, e.getMessage());
            throw new VisitingException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitColumnConstraintExpression(ConstraintExpression.ColumnConstraintExpression.LongColumnConstraintExpression expression) throws VisitingException {
        Validate.notNull(expression, "expression must not be null");
        try {
            preparedStatement.setLong(statementIndex, expression.getValue());
            statementIndex++;
        } catch (SQLException e) {
            LOGGER.error("Unable to set parameter '{}' on prepared statement: {}", statementIndex, e.getMessage());
            throw new VisitingException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitColumnConstraintExpression(ConstraintExpression.ColumnConstraintExpression.DoubleColumnConstraintExpression expression) throws VisitingException {
        Validate.notNull(expression, "expression must not be null");
        try {
            preparedStatement.setDouble(statementIndex, expression.getValue());
            statementIndex++;
        } catch (SQLException e) {
            LOGGER.error("Unable to set parameter '{}' on prepared statement: {}", statementIndex, e.getMessage());
            throw new VisitingException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitColumnConstraintExpression(ConstraintExpression.ColumnConstraintExpression.StringColumnConstraintExpression expression) throws VisitingException {
        Validate.notNull(expression, "expression must not be null");
        try {
            preparedStatement.setString(statementIndex, expression.getValue());
            statementIndex++;
        } catch (SQLException e) {
            LOGGER.error("Unable to set parameter '{}' on prepared statement: {}", statementIndex, e.getMessage());
            throw new VisitingException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitComposedConstrainExpression(ConstraintExpression.ComposedConstraintExpression expression) throws VisitingException {
        Validate.notNull(expression, "expression must not be null");
        // Visiting left before right gives the left subtree the lower indices: with the index at 1
        // and one value on each side, the left value is bound to 1 and the right to 2.
        expression.getLeftExpression().accept(this);
        expression.getRightExpression().accept(this);
        LOGGER.trace("Visited visitComposedConstrainExpression '{}'.", expression);
    }
}
