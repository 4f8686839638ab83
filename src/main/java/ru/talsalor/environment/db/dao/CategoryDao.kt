/*
 * Saves and rebuilds category trees. Writes take CategoryModel objects, map each through
 * CategoryDbMapper and recurse into the children. Reads fetch ids with Room queries and rebuild
 * each tree one row at a time. The recursive save and the recursive rebuild both hold
 * LockHolder.LOCK, so these two paths do not interleave across threads. Read methods wrap the work
 * in Observable.fromCallable on the io scheduler, so each emits one snapshot and does not re-emit
 * when the tables change.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.CategoryDbMapper
import ru.talsalor.data.model.db.CategoryDbModel
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.other.room.LockHolder

@Dao
interface CategoryDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(categoryModel: CategoryDbModel): Long

    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(categoryModel: CategoryDbModel): Int

    fun upsert(categoryModels: List<CategoryModel>) {
        saveCategoryList(categoryModels)
    }

    private fun saveCategoryList(categoryModels: List<CategoryModel>) {
        // The JVM monitor is reentrant, so the recursive call for the children takes the same lock
        // again on this thread without blocking.
        synchronized(LockHolder.LOCK) {
            for (category in categoryModels) {
                val categoryDbModel = CategoryDbMapper.mapToDbModel(category)
                if (insert(categoryDbModel) == -1L) {
                    update(categoryDbModel)
                }
                if (category.children.isNotEmpty()) {
                    for (child in category.children) {
                        // Each child gets its parent id set before it is saved, so every nested
                        // category is stored pointing at its parent; top-level entries keep the
                        // parent they came with.
                        child.parent = category.id
                    }
                    saveCategoryList(category.children)
                }
            }
        }
    }

    fun upsert(categoryModel: CategoryModel) {
        saveCategoryList(listOf(categoryModel))
    }

    fun getAllCategories(): Observable<List<CategoryModel>> {
        return Observable.fromCallable {
            // Only categories linked to an item are fetched; the filter drops unstored ones and
            // any that have a parent, leaving the roots with their subtrees.
            getAllCategoriesId().map { assembleCategoryModel(it) }.filter { it.id != -1 && it.parent == -1 }
        }.subscribeOn(Schedulers.io())
    }

    @Transaction
    @Query("SELECT id FROM category WHERE id IN (SELECT categoryId FROM item_category)")
    fun getAllCategoriesId(): List<Int>

    fun getCompilationCategories(): Observable<List<CategoryModel>> {
        return Observable.fromCallable {
            getCompilationCategoriesId().map { assembleCategoryModel(it) }.filter { it.id != -1 }
        }.subscribeOn(Schedulers.io())
    }

    @Transaction
    @Query("SELECT id FROM category WHERE id IN (SELECT categoryId FROM item_category) AND parent = -1")
    fun getCompilationCategoriesId(): List<Int>

    @Transaction
    @Query("SELECT * FROM category WHERE id = :categoryId")
    fun getCategoryByIdP(categoryId: Int): List<CategoryDbModel>

    // Builds the category with its whole child tree; id -1 marks a category that is not stored
    private fun assembleCategoryModel(categoryId: Int): CategoryModel {
        synchronized(LockHolder.LOCK) {
            val categoryResponse = getCategoryByIdP(categoryId)
            var category: CategoryModel = CategoryModel(-1)

            if (categoryResponse.isNotEmpty()) {
                category = CategoryDbMapper.mapFromDbModel(categoryResponse.first())
                category.children = categoryResponse.first().children.map { child ->
                    assembleCategoryModel(child)
                }
            }

            return category
        }
    }

    @Transaction
    fun getCategoryById(categoryId: Int): Observable<List<CategoryModel>> {
        return Observable.fromCallable {
            // For an unknown id, e.g. 42 with no row, assembleCategoryModel returns id -1 and the
            // emitted list is empty.
            listOf(assembleCategoryModel(categoryId)).filter { it.id != -1 }
        }.subscribeOn(Schedulers.io())
    }

    @Query("DELETE FROM category")
    fun clearTable()
}
