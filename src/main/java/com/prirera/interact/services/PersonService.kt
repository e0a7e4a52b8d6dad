/*
 * Loads the current user and other people's profiles through asynchronous bolts tasks, and caches
 * their results. Each kind of request has a TaskCompletionSource, so callers who arrive while a
 * fetch is pending get the same task. Both the person and profile paths first wait on
 * loadAdditionalFields, which shares one field-definition list. They then convert each raw
 * name/value map into a map keyed by those definitions. A LogoutEvent from the bus cancels pending
 * work and drops every cache.
 */
package com.prirera.interact.services

import androidx.collection.SparseArrayCompat
import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.events.ProfilePictureChangedEvent
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.extensions.registerOnUi
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.models.AdditionalFields
import com.prirera.interact.models.Person
import com.prirera.interact.personprofile.PersonProfile
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import java.util.LinkedHashMap

class PersonService : IPersonService {

    /**
     * Shared by all fetchCurrentPerson callers while pending; a completed source is replaced on
     * the next fetch.
     */
    private var personTcs: TaskCompletionSource<Person>? = null
    /**
     * Completed by handleAdditionalFieldsResult; a completed source is replaced on the next load.
     */
    private var additionalFieldsTcs: TaskCompletionSource<List<AdditionalFields>>? = null
    private var person: Person? = null
    /**
     * Finished profiles keyed by person id; filled only by applyProfileFields and emptied by
     * clearPersonCache.
     */
    private val profileCache = SparseArrayCompat<PersonProfile>()
    /**
     * In-flight profile sources keyed by person id. Entries are not removed on completion; a
     * finished one is replaced by put on the next fetch.
     */
    private val profileTcs = SparseArrayCompat<TaskCompletionSource<PersonProfile>>()

    /**
     * Cached field definitions; once set, loadAdditionalFields no longer sends a request, until
     * logout sets this back to null.
     */
    private var additionalFields: List<AdditionalFields>? = null
    /**
     * True only while clearPersonCache runs. In that window fetchPersonProfile returns a cancelled
     * task instead of adding entries that are about to be cleared.
     */
    private var clearing: Boolean = false
    /**
     * Set by reloadCurrentPerson and cleared only after a successful reload, so until then the
     * cached person is bypassed.
     */
    private var personStale: Boolean = false

    init {
        // The bus registration is needed for onLogOut to receive LogoutEvent.
        ServiceLocator.Instance.require(Bus::class.java).registerOnUi(this)
    }

    override fun getCurrentPerson(): Person? = person

    override fun reloadCurrentPerson() {
        personStale = true
        fetchCurrentPerson()
    }

    override fun clearPersonCache() {
        person = null
        clearing = true

        // Cancel all outstanding profileTcs
        for (i in 0 until profileTcs.size()) {
            val tcs = profileTcs.valueAt(i)
            if (!tcs.task.isCompleted) {
                tcs.setCancelled()
            }
        }

        // Then clear them out, as well as the cache.
        profileTcs.clear()
        profileCache.clear()

        clearing = false
    }

    @Subscribe
    fun onLogOut(logoutEvent: LogoutEvent) {
        // The person and field-definition caches are reset here rather than in clearPersonCache,
        // which also serves other callers.
        person = null
        if (isTaskPending(personTcs)) {
            personTcs!!.setCancelled()
        }
        additionalFields = null
        if (isTaskPending(additionalFieldsTcs)) {
            additionalFieldsTcs!!.setCancelled()
        }
        clearPersonCache()
    }

    /**
     * A call while a fetch is pending reuses personTcs but still starts a new Person().get(). The
     * first response to arrive completes the shared source, and later responses stop at the
     * pending check.
     */
    override fun fetchCurrentPerson(): Task<Person>? {
        if (person != null && !personStale) {
            return Task.forResult<Person>(person)
        }

        if (!isTaskPending(personTcs)) {
            personTcs = TaskCompletionSource()
        }
        val nPerson = Person()
        nPerson.get().continueWith<Unit>({ task ->
            if (!isTaskPending(personTcs)) {
                return@continueWith
            }

            if (task.isFaulted) {
                personTcs?.setError(task.error)
            } else if (task.isCancelled) {
                personTcs?.setCancelled()
            } else {
                // The person result is held back until the additional-field definitions are
                // available, because applyAdditionalFields needs them.
                loadAdditionalFields().continueWith<Unit>({ afTask -> handleGetPersonResult(afTask, task.result!!) })
            }
        })
        return personTcs!!.task
    }

    private fun loadAdditionalFields(): Task<List<AdditionalFields>> {
        return if (additionalFields != null) {
            Task.forResult<List<AdditionalFields>>(additionalFields)
        } else {
            if (!isTaskPending(additionalFieldsTcs)) {
                additionalFieldsTcs = TaskCompletionSource()
            }

            val nAdditionalFields = AdditionalFields()
            // Any failure or cancellation of the field request is passed on to everyone waiting on
            // additionalFieldsTcs.
            nAdditionalFields.get().continueWith<Unit>({ handleAdditionalFieldsResult(it) })
            additionalFieldsTcs!!.task
        }
    }

    private fun handleAdditionalFieldsResult(iTask: Task<List<AdditionalFields>>) {
        if (isTaskPending(additionalFieldsTcs)) {
            if (iTask.isFaulted) {
                additionalFieldsTcs?.setError(iTask.error)
            } else if (iTask.isCancelled) {
                additionalFieldsTcs?.setCancelled()
            } else {
                // Caching happens only on success, so a failed load is retried on the next call.
                additionalFields = iTask.result
                additionalFieldsTcs?.setResult(iTask.result)
            }
        }
    }

    private fun handleGetPersonResult(afTask: Task<List<AdditionalFields>>, freshPerson: Person) {
        if (isTaskPending(personTcs)) {
            if (afTask.isFaulted) {
                personTcs?.setError(afTask.error)
            } else if (afTask.isCancelled) {
                personTcs?.setCancelled()
            } else {
                // The previous person is kept only to compare assetId below.
                val oldPerson = person
                // Must be set before applyAdditionalFields, which reads the raw field map from
                // this.person and completes personTcs with it.
                this.person = freshPerson
                applyAdditionalFields(freshPerson, afTask.result!!)
                personStale = false

                // The first load, or a load after logout, has no previous person, so no
                // ProfilePictureChangedEvent is posted.
                if (oldPerson != null) {
                    if (oldPerson.assetId != freshPerson.assetId) {
                        val bus = ServiceLocator.Instance.require(Bus::class.java)
                        bus.post(ProfilePictureChangedEvent())
                    }
                }
            }
        }
    }

    /**
     * The order is: refuse while clearing, then the finished cache, then join a pending request,
     * and only then start a new one.
     */
    override fun fetchPersonProfile(personId: Int): Task<PersonProfile>? {

        if (clearing) {
            return Task.cancelled()
        }

        // First, check and see if we already have a person out in the person cache.
        // Just return out the already prepared, cached object
        if (profileCache.get(personId) != null) {
            return Task.forResult<PersonProfile>(profileCache.get(personId))
        }

        // Always queue up a profile by key, on mass, to prevent multiple request for the same profile
        // data from the data service. Don't send out a new request.
        val pTcs = profileTcs.get(personId)
        if (isTaskPending(pTcs)) {
            return pTcs!!.task
        }

        // However, if the data service has not been queried for data for this profile, then
        // fetch the profile data.
        val profileTcs = TaskCompletionSource<PersonProfile>()

        this.profileTcs.put(personId, profileTcs)

        // The profile request itself is sent only after the field definitions load, inside
        // fetchProfileFields.
        loadAdditionalFields().continueWith<Unit>({ task -> fetchProfileFields(personId, profileTcs, task) })
        return profileTcs.task
    }

    private fun fetchProfileFields(personId: Int, profileTcs: TaskCompletionSource<PersonProfile>, task: Task<List<AdditionalFields>>) {
        if (isTaskPending(profileTcs)) {
            if (task.isFaulted) {
                profileTcs.setError(task.error)
            } else if (task.isCancelled) {
                profileTcs.setCancelled()
            } else {
                // Send out the get profile request
                val profile = PersonProfile()
                profile.get(personId.toString()).continueWith<Unit>({ pTask -> applyProfileFields(personId, profileTcs, pTask, task.result) })
            }
        }
    }

    private fun applyProfileFields(personId: Int, profileTcs: TaskCompletionSource<PersonProfile>, task: Task<PersonProfile>, list: List<AdditionalFields>) {

        if (task.isFaulted) {
            profileTcs.setError(task.error)
        } else if (task.isCancelled) {
            profileTcs.setCancelled()
        } else {
            val profile = task.result

            //Add the additional fields to the extension
            profile.additionalFieldsExt = mapAdditionalFields(list, profile.additionalFields!!.entries)

            // If the source was cancelled meanwhile, for example by clearPersonCache, the profile
            // is neither cached nor delivered.
            if (isTaskPending(profileTcs)) {
                // Cache the person so we don't have to perform this operation again
                profileCache.put(personId, profile)
                profileTcs.setResult(profile)
            }
        }
    }

    /**
     * If a request for this id is already pending, fetchPersonProfile returns it and no new
     * request is sent. The returned task is not kept.
     */
    override fun refreshPersonProfile(personId: Int) {
        profileCache.remove(personId)
        fetchPersonProfile(personId)
    }


    private fun applyAdditionalFields(person: Person, additionalFields: List<AdditionalFields>) {
        person.additionalFieldsExt = mapAdditionalFields(additionalFields, this.person?.additionalFields!!.entries)

        if (isTaskPending(personTcs)) {
            personTcs?.setResult(this.person)
        }
    }

    /**
     * Keeps the raw entries whose key equals a definition's name, in entry order. For example,
     * entries {dept=Sales, x=1} with one definition named dept give {dept definition=Sales}; x is
     * dropped. If two definitions share a name, the first one in the list wins because of the
     * break.
     */
    private fun mapAdditionalFields(additionalFields: List<AdditionalFields>, set: Set<Map.Entry<String, String>>): Map<AdditionalFields, String> {

        //Add the additional fields to the extension
        val extendedProfileMap = LinkedHashMap<AdditionalFields, String>()

        for ((key, value) in set) {
            for (field in additionalFields) {
                if (key == field.name) {
                    extendedProfileMap[field] = value
                    break
                }
            }
        }

        return extendedProfileMap
    }
}
