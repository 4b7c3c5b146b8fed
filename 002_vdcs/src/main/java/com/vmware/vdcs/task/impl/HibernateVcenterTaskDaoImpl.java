/*
 * Persists vCenter task records through conversations from the injected factory. Reads use
 * read-only conversations; insert, update and delete use writable ones and commit before the
 * conversation closes. A failed write is logged with its task id and rethrown unchanged, and
 * `@SneakyThrows` lets checked exceptions escape without being declared.
 */
package com.vmware.vdcs.task.impl;

import com.vmware.vdcs.task.dao.VcenterTaskDao;
import com.vmware.vdcs.task.model.VcenterTaskEntity;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;
import com.vmware.vsphere.vcde.persist.Conversation;
import com.vmware.vsphere.vcde.persist.ConversationFactoryInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;

public class HibernateVcenterTaskDaoImpl implements VcenterTaskDao {
	private static final Logger logger = LoggerHelper.getLogger(HibernateVcenterTaskDaoImpl.class);

	@Autowired
	private ConversationFactoryInterface conversationFactory;

	@Override
	@SneakyThrows
	public VcenterTaskEntity get(String taskId) {
		// Looks the entity up by its primary key, the task id.
		try (Conversation conv = conversationFactory.readOnlyConversation()) {
			return (VcenterTaskEntity) conv.get(VcenterTaskEntity.class, taskId);
		}
	}

    @Override
    @SneakyThrows
    public List<VcenterTaskEntity> findAutoTerminateTasksByCreationTime(Date creationDate) {
        try (Conversation conv = conversationFactory.readOnlyConversation()) {
            // The creation time is passed to the criterion as a `Calendar` built from the given
            // `Date`. The query keeps only auto-terminate tasks created at or before that moment,
            // so the boundary is inclusive.
            Calendar creationTime = Calendar.getInstance();
            creationTime.setTime(creationDate);
            Criteria criteria = conv.createCriteria(VcenterTaskEntity.class);
            criteria.add(Restrictions.eq("autoTerminateAtStartup", true))
                    .add(Restrictions.le("creationTime", creationTime));
            return criteria.list();
        }
    }

	@Override
	@SneakyThrows
	public <T> void insert(VcenterTaskEntity entity) {
		try (Conversation conv = conversationFactory.writableConversation()) {
			conv.save(entity);
			// The commit must come before the conversation closes; leaving it out would not
			// persist the change.
			conv.commitTransaction();
		} catch (Exception e) {
			logger.error(e, "Insert task \"{0}\" failed!", entity.getTaskId());
			throw e;
		}
	}

	@Override
	@SneakyThrows
	public <T> void update(VcenterTaskEntity entity) {
		try (Conversation conv = conversationFactory.writableConversation()) {
			conv.update(entity);
			conv.commitTransaction();
		} catch (Exception e) {
			logger.error(e, "Update task \"{0}\" failed!", entity.getTaskId());
			throw e;
		}
	}

	@Override
	@SneakyThrows
	public void delete(String taskId) {
		try (Conversation conv = conversationFactory.writableConversation()) {
			// The lookup goes through `get`, which opens its own read-only conversation. An
			// unknown id leaves nothing to delete or commit, so the call does nothing.
			VcenterTaskEntity taskEntity = get(taskId);
			if (taskEntity != null) {
				conv.delete(taskEntity);
				conv.commitTransaction();
			}
		} catch (Exception e) {
			logger.error("Delete task \"{0}\" failed!", taskId.toString());
			throw e;
		}
	}
}
