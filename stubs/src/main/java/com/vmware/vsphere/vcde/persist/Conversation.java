// Replaces the vcde persistence Conversation: a Hibernate session with one transaction; close without commit rolls back.
package com.vmware.vsphere.vcde.persist;

import java.io.Serializable;

import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class Conversation implements AutoCloseable {
   private final Session session;
   private final Transaction transaction;
   private boolean committed;

   public Conversation(Session session, boolean readOnly) {
      this.session = session;
      if (readOnly) {
         session.setDefaultReadOnly(true);
         session.setHibernateFlushMode(FlushMode.MANUAL);
      }
      this.transaction = session.beginTransaction();
   }

   public Object get(Class<?> entityClass, Serializable id) {
      return session.get(entityClass, id);
   }

   @SuppressWarnings("deprecation")
   public Criteria createCriteria(Class<?> entityClass) {
      return session.createCriteria(entityClass);
   }

   public void save(Object entity) {
      session.save(entity);
   }

   public void update(Object entity) {
      session.update(entity);
   }

   public void delete(Object entity) {
      session.delete(entity);
   }

   public void commitTransaction() {
      transaction.commit();
      committed = true;
   }

   @Override
   public void close() {
      try {
         if (!committed && transaction.getStatus().canRollback()) {
            transaction.rollback();
         }
      } finally {
         session.close();
      }
   }
}
