/*
 * Stand-in for Stripersist (org.stripesstuff.stripersist, not served): one EntityManager per
 * thread from the persistence unit in META-INF/persistence.xml, its transaction begun. As a Stripes
 * interceptor it opens and closes that EntityManager around every request.
 */
package org.stripesstuff.stripersist;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.controller.ExecutionContext;
import net.sourceforge.stripes.controller.Interceptor;
import net.sourceforge.stripes.controller.Intercepts;
import net.sourceforge.stripes.controller.LifecycleStage;

@Intercepts({LifecycleStage.RequestInit, LifecycleStage.RequestComplete})
public class Stripersist implements Interceptor {

    // Fixed unit name in this stub; Stripersist itself takes unit names from persistence.xml.
    public static final String PERSISTENCE_UNIT = "rwbp";

    private static EntityManagerFactory emf;

    private static final ThreadLocal<EntityManager> ENTITY_MANAGER = new ThreadLocal<EntityManager>();

    private static synchronized EntityManagerFactory getEntityManagerFactory() {
        if (emf == null) {
            emf = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT);
        }
        return emf;
    }

    /**
     * The EntityManager of this thread, with its transaction begun; a new one is opened when the
     * thread has none, and a new transaction begun after a commit.
     */
    public static EntityManager getEntityManager() {
        EntityManager em = ENTITY_MANAGER.get();
        if (em == null) {
            em = getEntityManagerFactory().createEntityManager();
            ENTITY_MANAGER.set(em);
        }
        if (!em.getTransaction().isActive()) {
            em.getTransaction().begin();
        }
        return em;
    }

    public static void requestInit() {
        requestComplete();
    }

    /** Rolls back what is still open and closes this thread's EntityManager. */
    public static void requestComplete() {
        EntityManager em = ENTITY_MANAGER.get();
        ENTITY_MANAGER.remove();
        if (em != null) {
            try {
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
            } finally {
                em.close();
            }
        }
    }

    public Resolution intercept(ExecutionContext context) throws Exception {
        if (context.getLifecycleStage() == LifecycleStage.RequestInit) {
            requestInit();
            return context.proceed();
        }
        try {
            return context.proceed();
        } finally {
            requestComplete();
        }
    }
}
