/*
 * Gives the current person either at once or as a task, and fetches a profile by person id. It
 * also offers refresh, reload and cache-clearing calls.
 */
package com.prirera.interact.interfaces;

import bolts.Task;

import com.prirera.interact.models.Person;
import com.prirera.interact.personprofile.PersonProfile;

public interface IPersonService {

    Person getCurrentPerson();

    void refreshPersonProfile(int personId);

    Task<Person> fetchCurrentPerson();

    Task<PersonProfile> fetchPersonProfile(int personId);

    void reloadCurrentPerson();

    void clearPersonCache();
}
