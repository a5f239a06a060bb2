package com.lf.battman.dbactions;

import static com.lf.battman.dbactions.JobRun.first;
import static com.lf.battman.dbactions.JobRun.has;
import static com.lf.battman.dbactions.JobRun.next;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Database &gt; Manage Users, the login prompt once users exist, Change Password and read-only users,
 * from the program's start and the next starts with the same home ({@link UserJobsScenario}).
 */
class UserJobsTest {

	@TempDir
	Path home;

	@Test
	void usersAreAddedThenTheNextStartsAskForALoginAndAReadOnlyUserChangesNothing() throws Exception {
		// The three runs share one home and must run in this order: "users" creates the logins,
		// and only then does a start ask for a login.
		String out = first(home, UserJobsScenario.class, "users");
		has(out, "list=Manage Application Users", "short=The password needs at least 6 characters", "admin=", "reader=",
				"listed=2", "roles=ADMIN|USER_RO", "hash=128|true", "closed=true", "hasUsers=true");

		// This run changes the admin password to "newsecret". The reader login and its password
		// stay as they are, so the next run is unaffected.
		String admin = next(home, UserJobsScenario.class, "loginAdmin");
		has(admin, "prompt=Please Enter Password", "again=Please Enter Password", "session=true", "role=ADMIN", "user=admin",
				"passwordDialog=true", "shortRefused=true", "wrongOldRefused=true", "okEnabled=true", "changed=true",
				"newHash=true", "message=Password has been changed");

		String reader = next(home, UserJobsScenario.class, "loginReader");
		has(reader, "prompt=Please Enter Password", "role=USER_RO", "measurementAdd=false", "typesAdd=false",
				"typesEditView=false|true|false|false", "usersAdd=false");
	}
}
