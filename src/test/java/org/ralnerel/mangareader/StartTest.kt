package org.ralnerel.mangareader

import org.junit.Assert.assertNotNull
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.ralnerel.mangareader.core.db.AppDatabase

class StartTest : AppTest() {
    @Test
    fun applicationStartsWithItsModules() {
        assertNotNull(GlobalContext.get().get<AppDatabase>())
        assertNotNull(app)
    }
}
