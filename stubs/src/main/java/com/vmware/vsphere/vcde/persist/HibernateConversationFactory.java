// Replaces the host's ConversationFactoryInterface: Hibernate conversations on the database the settings name (H2 here).
package com.vmware.vsphere.vcde.persist;

import java.io.IOException;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Maps every *.hbm.xml that the loaded parts ship under com/vmware, and updates the schema to it. The session
 * factory is built at the first conversation, so parts without persistence never open the database.
 */
public class HibernateConversationFactory implements ConversationFactoryInterface, AutoCloseable {
   private final String url;
   private SessionFactory sessionFactory;

   public HibernateConversationFactory(String url) {
      this.url = url;
   }

   private synchronized SessionFactory sessionFactory() throws IOException {
      if (sessionFactory == null) {
         Configuration configuration = new Configuration()
               .setProperty("hibernate.connection.url", url)
               .setProperty("hibernate.connection.driver_class", "org.h2.Driver")
               .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
               .setProperty("hibernate.hbm2ddl.auto", "update");
         for (Resource mapping : new PathMatchingResourcePatternResolver().getResources("classpath*:com/vmware/**/*.hbm.xml")) {
            configuration.addInputStream(mapping.getInputStream());
         }
         sessionFactory = configuration.buildSessionFactory();
      }
      return sessionFactory;
   }

   @Override
   public Conversation readOnlyConversation() {
      return open(true);
   }

   @Override
   public Conversation writableConversation() {
      return open(false);
   }

   private Conversation open(boolean readOnly) {
      try {
         return new Conversation(sessionFactory().openSession(), readOnly);
      } catch (IOException e) {
         throw new IllegalStateException("Cannot read the mappings", e);
      }
   }

   @Override
   public synchronized void close() {
      if (sessionFactory != null) {
         sessionFactory.close();
      }
   }
}
