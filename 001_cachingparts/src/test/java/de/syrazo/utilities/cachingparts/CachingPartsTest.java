/*
 * Exercises the caching parts on a DefaultRootGroupPart: building text from constant, variable and
 * nested group parts, passing variable changes up to the root, reordering and removing parts, and
 * sharing a read-write lock through the locking decorator.
 */
package de.syrazo.utilities.cachingparts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syrazo.utilities.cachingparts.internal.DefaultRootGroupPart;
import de.syrazo.utilities.cachingparts.locking.ReadWriteLockingGroupPartDecorator;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.junit.jupiter.api.Test;

class CachingPartsTest
   {
   /**
    * JUnit creates a new instance for each test method by default, so every test starts with an
    * empty root.
    */
   private final DefaultRootGroupPart root = new DefaultRootGroupPart();

   @Test
   void composesTextFromPartsAndNestedGroups()
      {
      root.addConstantValuePartAtEnd("world");
      root.addConstantValuePartAtStart("Hello ");
      // Index 1 places the group between "Hello " and "world", so the final text reads "Hello my
      // dear world!".
      final GroupPart group = root.createGroupPart(1);
      group.addVariableValuePartAtEnd("dear");
      group.addConstantValuePartAtStart("my ");
      // Index 2 comes after "my " and "dear", so the group holds "my dear ", which is 8
      // characters.
      group.addConstantValuePart(" ", 2);
      root.addVariableValuePartAtEnd("!");

      assertEquals("Hello my dear world!", root.getContent());
      assertEquals("my dear ", group.getContent());
      assertEquals(20, root.getLength());
      assertEquals(8, group.getLength());
      assertEquals(4, root.getPartsCount());
      assertEquals(1, root.getIndex(group));
      // The root holds four parts, so 5 lies past its end and is rejected, as is the negative
      // index below.
      assertThrows(IllegalArgumentException.class, () -> root.addConstantValuePart("x", 5));
      assertThrows(IllegalArgumentException.class, () -> group.createGroupPart(-1));
      }

   @Test
   void changingAVariablePartChangesTheRootText()
      {
      root.addConstantValuePartAtEnd("a=");
      final VariableCachingPart top = root.addVariableValuePartAtEnd("1");
      final GroupPart group = root.createGroupPartAtEnd();
      group.addConstantValuePartAtEnd(", b=");
      final VariableCachingPart nested = group.addVariableValuePartAtEnd("2");
      root.addConstantValuePartAtEnd(";");

      // "2" grows to "200" and "1" becomes empty; the resulting "a=, b=200;" has length 10.
      nested.setValue("200");
      top.setValue("");

      assertEquals("a=, b=200;", root.getContent());
      assertEquals(", b=200", group.getContent());
      assertEquals(10, root.getLength());
      }

   @Test
   void moveReordersTheText()
      {
      final CachingPart a = root.addConstantValuePartAtEnd("a");
      root.addConstantValuePartAtEnd("bb");
      root.addConstantValuePartAtEnd("ccc");

      // Moving "a" to index 2 among three parts makes it the last; 3 is rejected because only 0 to
      // 2 are valid.
      root.move(a, 2);
      assertEquals("bbccca", root.getContent());
      root.move(a, 0);
      assertEquals("abbccc", root.getContent());
      assertThrows(IllegalArgumentException.class, () -> root.move(a, 3));
      }

   @Test
   void removedPartKeepsItsContentAndNoLongerReachesTheRoot()
      {
      root.addConstantValuePartAtEnd("<");
      final VariableCachingPart variable = root.addVariableValuePartAtEnd("x");
      final GroupPart group = root.createGroupPartAtEnd();
      final VariableCachingPart inGroup = group.addVariableValuePartAtEnd("y");
      root.addConstantValuePartAtEnd(">");

      // Removed parts can still be used on their own, and their content still changes, but the
      // changes no longer reach the root text.
      root.remove(variable);
      root.remove(group);
      variable.setValue("changed");
      inGroup.setValue("zz");

      assertEquals("<>", root.getContent());
      assertEquals(2, root.getLength());
      assertEquals("changed", variable.getContent());
      assertEquals("zz", group.getContent());
      // A part that is no longer a child cannot be removed again.
      assertThrows(IllegalArgumentException.class, () -> root.remove(variable));
      }

   @Test
   void lockingDecoratorSharesItsLockWithThePartsItCreates()
      {
      final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
      // Parts created through the decorator come back wrapped with the same lock, which the
      // execute assertions check.
      final GroupPart locked = new ReadWriteLockingGroupPartDecorator(root, lock.readLock(), lock.writeLock());
      final VariableCachingPart variable = locked.addVariableValuePartAtEnd("a");
      final GroupPart group = locked.createGroupPartAtEnd();
      final CachingPart constant = group.addConstantValuePartAtEnd("b");

      // A true result shows that execute runs the operation while the current thread holds the
      // write lock.
      assertTrue(variable.execute(lock::isWriteLockedByCurrentThread));
      assertTrue(group.execute(lock::isWriteLockedByCurrentThread));
      final AtomicBoolean ran = new AtomicBoolean();
      locked.execute(() -> ran.set(lock.isWriteLockedByCurrentThread()));
      assertTrue(ran.get());
      assertSame(root, locked.execute(() -> root));
      assertTrue(variable.equals(variable));
      assertEquals(locked, new ReadWriteLockingGroupPartDecorator(root, lock.readLock(), lock.writeLock()));

      locked.move(variable, 1);
      assertEquals("ba", locked.getContent());
      locked.remove(group);
      assertEquals("a", locked.getContent());
      assertEquals("b", group.getContent());
      // The constant part created through the decorated group throws UnsupportedOperationException
      // from execute.
      assertThrows(UnsupportedOperationException.class, () -> constant.execute(() -> { }));
      }
   }
