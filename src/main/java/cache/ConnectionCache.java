/*
 * Maps string keys to ExchangeConnection objects in one Hashtable, so each single call is
 * synchronized on that table. Lookups, adds and removals go straight to the table. The two array
 * snapshots lock it so that its size and its enumeration agree.
 */
package cache;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionCache {
  /**
   * Hashtable rejects null keys and null values with NullPointerException, and this applies to
   * every put below.
   */
  Hashtable connections;

  public ConnectionCache() {
    this.connections = new Hashtable();
  }

  public ConnectionCache(ExchangeConnection ec) {
    this.connections = new Hashtable();
    this.registerConnection(ec);
  }

  public boolean isEmpty() {
    return this.connections.isEmpty();
  }

  public boolean hasKey(String userAddress) {
    return this.connections.containsKey(userAddress);
  }

  /**
   * Compares against the stored values with equals, not against the keys.
   */
  public boolean containsConnection(ExchangeConnection ec) {
    return this.connections.contains(ec);
  }

  public Enumeration keyEnumeration() {
    return this.connections.keys();
  }

  public Enumeration connectionEnumeration() {
    return this.connections.elements();
  }

  public String[] getKeyNames() {
    synchronized(this.connections) {
      // Holding the table's monitor blocks Hashtable's own synchronized methods, so no put or
      // remove can change the size between sizing this array and filling it.
      String[] keys = new String[this.connections.size()];
      Enumeration keyEnum = this.keyEnumeration();

      for(int i = 0; keyEnum.hasMoreElements(); ++i) {
        keys[i] = (String)keyEnum.nextElement();
      }

      return keys;
    }
  }

  public ExchangeConnection[] getConnections() {
    synchronized(this.connections) {
      ExchangeConnection[] conns = new ExchangeConnection[this.connections.size()];
      Enumeration connEnum = this.connectionEnumeration();


      for(int i = 0; connEnum.hasMoreElements(); conns[i++] = (ExchangeConnection)connEnum.nextElement()) {
        ;
      }

      return conns;
    }
  }

  public ExchangeConnection getConnection(String key) {
    return (ExchangeConnection)this.connections.get(key);
  }

  public void addConnection(String key, ExchangeConnection ec) {
    this.connections.put(key, ec);
  }

  public void registerConnection(ExchangeConnection ec) {
    // An existing entry under the same key is replaced.
    this.connections.put(ec.getKey(), ec);
  }

  public ExchangeConnection removeConnection(String key) {
    return (ExchangeConnection)this.connections.remove(key);
  }

  public void clearAll() {
    this.connections.clear();
  }

  public String toString() {
    return this.connections.toString();
  }
}
