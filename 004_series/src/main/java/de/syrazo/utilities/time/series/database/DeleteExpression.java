package de.syrazo.utilities.time.series.database;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An expression to delete rows. Consists of a table to delete rows from and a set of constraints about the rows to delete. The deletion constraint
 * is the same as used for {@link QueryExpression query expressions}.
 * 
 */
public final class DeleteExpression {
	
	/**
	 * A logger to visits at this class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DeleteExpression.class);
	
	/**
	 * All the constraints a row needs to fulfill for deletion.
	 */
	private final ConstraintExpression deletionConstrain;
	
	/**
	 * The table rows are deleted from.
	 */
	private final Table correspondingTable;
	
	/**
	 * Creates a new deletion.
	 * 
	 * @param table
	 *            the table rows are deleted from
	 * @param constrain
	 *            the deletion constrain
	 */
	public DeleteExpression(final Table table, final ConstraintExpression constrain) {
		this.correspondingTable = Validate.notNull(table, "table must not be null");
		this.deletionConstrain = Validate.notNull(constrain, "constrain must not be null");
	}
	
	/**
	 * Accepts a constraint expression visitor by walking the {@link ConstraintExpression constraint expression tree}.
	 * 
	 * @param visitor the visitor to accept
	 * @throws VisitingException if visiting failed
	 */
	public void accept(final ConstraintExpressionVisitor visitor) throws VisitingException {
		// The visitor is checked before the walk, so nothing is visited when it is null.
		Validate.notNull(visitor, "visitor must not be null");
		
		// Only the constraint tree is visited; the table is not passed to the visitor.
		this.deletionConstrain.accept(visitor);
		
		LOGGER.trace("Visitor '{}' passed to deletion constraint '{}'.", visitor, this.deletionConstrain);
	}
	
	/**
	 * Executes this expression.
	 * 
	 * @throws QueryException if the expression could not be executed properly
	 */
	public void execute() throws QueryException {
		// The whole expression is handed to its table, and any QueryException from the table
		// propagates unchanged.
		this.correspondingTable.delete(this);
	}
}
