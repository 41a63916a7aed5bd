/*
 * Keeps items in a doubly linked list between two sentinel nodes, head and tail, which never hold
 * values. Appends go just before tail. Lookup and removal walk from head comparing each item's
 * Guid, so stored values must be GuidItem instances. NodeIterator walks the same links with an
 * index cursor and can insert, replace and unlink nodes mid-walk, keeping the shared size field in
 * step.
 */
package app.helper;

import app.data.GuidItem;

import com.belsanex.shared.util.Guid;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class CircularList<T extends CircularList.Element> implements Iterable<T>
{
    public interface Element {}

    public class Node
    {
        public T value;
        public Node next;
        public Node prev;

        public Node getNext()
        {
            // Nodes compare by identity here, so this returns null for the last real node rather
            // than exposing the tail sentinel.
            return getTail().equals(next) ? null : next;
        }

        public Node getPrev()
        {
            return getHead().equals(prev) ? null : prev;
        }
    }

    private class NodeIterator implements ListIterator<T>
    {
        /**
         * nextNode is the node the next call to next() returns; cursor counts the items before it,
         * e.g. after two next() calls cursor is 2.
         */
        private Node nextNode;
        private Node lastReturned;
        private int cursor = 0;
        private NodeIterator ()
        {
            nextNode = getHead().next;
        }

        public void add(T e)
        {
            Node newNode = new Node();
            newNode.value = e;
            // Links the new node between nextNode and its predecessor, so it lands just before the
            // element next() would return; the cursor bump means the following next() skips it.
            Node prev = nextNode.prev;

            newNode.prev = prev;
            prev.next = newNode;

            newNode.next = nextNode;
            nextNode.prev = newNode;

            CircularList.this.postIncrementSize();
            cursor++;

            lastReturned = null;
        }

        public boolean hasNext()
        {
            return cursor < getSize();
        }

        public boolean hasPrevious()
        {
            return cursor > 0;
        }

        public T next()
        {
            if (!hasNext())
                throw new NoSuchElementException();

            lastReturned = nextNode;
            nextNode = nextNode.next;
            cursor++;
            return lastReturned.value;
        }

        public int nextIndex()
        {
            return cursor;
        }

        public T previous()
        {
            if (!hasPrevious())
                throw new NoSuchElementException();

            // Steps back one node and returns it; that node is then both lastReturned and
            // nextNode, which remove() relies on below.
            nextNode = nextNode.prev;
            cursor--;
            lastReturned = nextNode;
            return lastReturned.value;
        }

        public int previousIndex()
        {
            return cursor - 1;
        }

        public void remove()
        {
            if (lastReturned == null)
                throw new IllegalStateException();

            Node prev = lastReturned.prev;
            Node next = lastReturned.next;
            prev.next = next;
            next.prev = prev;

            CircularList.this.postDecrementSize();
            // After previous(), the removed node was nextNode, so the iterator moves on to its
            // successor; after next(), it sat before the cursor, so the cursor drops by one.
            if (nextNode == lastReturned)
            {
                nextNode = next;
            }
            else
            {
                cursor--;
            }
            lastReturned = null;
        }

        public void set(T e)
        {
            if (lastReturned == null)
                throw new IllegalStateException();

            lastReturned.value = e;
        }
    }

    /**
     * Sentinels: head and tail never carry values, and an empty list is just head linked to tail.
     */
    public final Node head = new Node();
    public final Node tail = new Node();
    public int size = 0;

    public CircularList()
    {
        head.next = tail;
        tail.prev = head;
    }

    private Node getHead()
    {
        return head;
    }

    private Node getTail()
    {
        return tail;
    }

    private int getSize()
    {
        return size;
    }

    private int postIncrementSize()
    {
        return size++;
    }

    private int postDecrementSize()
    {
        return size--;
    }

    public Node add(T item)
    {

        Node newNode = new Node();
        newNode.value = item;

        Node prev = tail.prev;

        newNode.prev = prev;
        newNode.next = tail;

        tail.prev = newNode;
        prev.next = newNode;

        postIncrementSize();
        return newNode;
    }

    public Node findNodeByGuid(Guid guid)
    {
        if (getSize() == 0)
            return null;

        Node iter = getHead().next;
        // getNext() yields null at the last real node, so the null check ends the walk as well as
        // the tail test.
        while (iter != null && !iter.equals(getTail()))
        {
            if (((GuidItem) iter.value).getGuid().equals(guid))
                return iter;
            else
                iter = iter.getNext();
        }
        return null;
    }

    public Node remove(T item)
    {
        if (item == null)
            throw new IllegalArgumentException("Item can not be null");

        // Removes the first node whose value has the same Guid as item, which need not be the same
        // object; an absent Guid throws instead of returning null.
        Node node = findNodeByGuid(((GuidItem) item).getGuid());
        if (node == null)
            throw new IllegalArgumentException("Item not found in list.");

        Node prev = node.prev;
        Node next = node.next;
        prev.next = next;
        next.prev = prev;

        postDecrementSize();
        return node;
    }

    public ListIterator<T> iterator()
    {
        return new NodeIterator();
    }
}
