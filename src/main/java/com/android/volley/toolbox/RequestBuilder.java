/*
 * Builds Volley requests through a fluent chain and queues them on the request queue held by the
 * `volley` object. Each setter changes this one builder and returns it, so later calls overwrite
 * (method, body) or append (query parameters, criteria). Every request passes through build(),
 * which copies the shared flags onto it before it is queued. execute() can wait on a RequestFuture
 * when the builder was made with block set. The into() variants also bind the result to a view:
 * plain lists fill an AbstractBaseAdapter on response, while persistent lists are read back
 * through a content URI by a CursorLoader, whose criteria are narrowed to the ids just received.
 */
package com.android.volley.toolbox;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.reflect.ConstructorUtils;

public class RequestBuilder {

    private static final String TAG = RequestBuilder.class.getSimpleName();
    /**
     * Set only by the three-argument constructor; when true, execute() waits on a future and
     * returns the response instead of returning at once.
     */
    private final boolean block;
    private final Volley volley;
    /**
     * Stays null when the two-argument constructor gets a null or empty base URL. addParam edits
     * it in place, so the query string grows with each call. The cursor-client into() treats null
     * like empty through TextUtils.isEmpty.
     */
    private StringBuilder url;
    /**
     * DEPRECATED_GET_OR_POST goes to the request unchanged when no method setter is called.
     */
    private int method = Request.Method.DEPRECATED_GET_OR_POST;
    /**
     * Shared by both requestBody overloads, so the last of them to be called wins.
     */
    private String requestBody;

    /**
     * True by default; only noCache() clears it. build() copies it onto each request.
     */
    private boolean shouldCache = true;

    private boolean localCacheOnly;

    /**
     * User hook run from the persistent insert callbacks after the builder has narrowed the
     * loader's criteria, and only for a non-empty list.
     */
    private GsonObjectRequest.InsertToContentProviderCallback<List<IDatabaseEntity>> insertToContentProviderCallback;

    /**
     * Handed to each request as its headers provider and, when non-null, also as its retry policy.
     */
    private AuthTokenProvider authtokenProvider;
    /**
     * Null until ensureCriteria() runs. The cursor-client into() treats null criteria as no change
     * when it decides whether to restart a loader.
     */
    private ProviderCriteria criteria;
    /**
     * -1 means unset. into() then fills it from the adapter or from a hash of the URL path.
     */
    private int loaderId = -1;
    private Uri contentUri;
    /**
     * Set by persist() and forced on by into() for cursor adapters. The response listeners in
     * into() read this field when the response arrives, not when the request is built.
     */
    private boolean persistent;
    private Response.Listener responseBeforeDeliverListener;
    private String eventId;
    /**
     * Name of the query parameter that carries the page number added by the cursor-client into().
     */
    private static final String PAGE = "page";
    /**
     * Column the loader criteria are narrowed on, using the ids of the received entities.
     */
    private static final String _ID = "_id";

    /**
     * A null or empty baseUrl leaves url null; the builder is never blocking.
     */
    public RequestBuilder(final Volley volley, final String baseUrl) {

        this.volley = volley;

        if (!TextUtils.isEmpty(baseUrl)) {
            this.url = new StringBuilder(baseUrl);
        }
        this.block = false;
    }

    /**
     * Always wraps baseUrl. A null baseUrl makes the StringBuilder constructor throw a
     * NullPointerException.
     */
    public RequestBuilder(final Volley volley, final String baseUrl, final boolean block) {

        this.volley = volley;
        this.url = new StringBuilder(baseUrl);
        this.block = block;
    }

    /**
     * set the {@link com.android.volley.Response.Listener} handed to the request
     * as its response-before-deliver listener
     */
    public <T> RequestBuilder responseBeforeDeliverListener(final Response.Listener<T> listener) {
        responseBeforeDeliverListener = listener;
        return this;
    }

    /**
     * appends an url encoded query parameter to the url
     */
    @SuppressWarnings("unused")
    public RequestBuilder addParam(final String name, final Object value) {

        // The separator depends on whether a '?' is already present. For example, "/items" with
        // ("page", 2) gives "/items?page=2", and a following ("q", "a b") gives
        // "/items?page=2&q=a+b", since URLEncoder turns a space into '+'.
        if (url.indexOf("?") >= 0) {

            if (url.length() > 0) {
                url.append('&');
            }
            url.append(URLEncoder.encode(name)).append('=');
            // A null value still writes "name=", leaving the value empty.
            if (value != null) {
                url.append(URLEncoder.encode(String.valueOf(value)));
            }
        } else {
            // First parameter: it opens the query string.
            url.append('?');
            url.append(URLEncoder.encode(name)).append('=');
            if (value != null) {
                url.append(URLEncoder.encode(String.valueOf(value)));
            }
        }
        return this;
    }

    /**
     * mark the request as local cache only
     */
    @SuppressWarnings("unused")
    public final RequestBuilder localCacheOnly() {
        localCacheOnly = true;
        return this;
    }

    /**
     * assign a custom event id
     */
    public RequestBuilder eventId(final String eventId) {
        this.eventId = eventId;
        return this;
    }

    /**
     * Takes a raw Request.Method constant and overrides any earlier get(), post(), put() or
     * delete().
     */
    public RequestBuilder method(final int method) {
        this.method = method;
        return this;
    }

    public RequestBuilder get() {
        method = Request.Method.GET;
        return this;
    }

    /**
     * http post request method
     */
    public RequestBuilder post() {
        method = Request.Method.POST;
        return this;
    }

    @SuppressWarnings("unused")
    public RequestBuilder put() {
        method = Request.Method.PUT;
        return this;
    }

    /**
     * Sets the raw body string. A later requestBody(Object) call replaces it.
     */
    public RequestBuilder requestBody(final String postBody) {
        this.requestBody = postBody;
        return this;
    }

    @SuppressWarnings("unused")
    public RequestBuilder delete() {
        method = Request.Method.DELETE;
        return this;
    }

    /**
     * Turns off Volley caching for the requests this builder creates.
     */
    public RequestBuilder noCache() {
        shouldCache = false;
        return this;
    }

    @SuppressWarnings("unused")
    public RequestBuilder requestBody(final Object object) {
        // Serialised with the Gson instance held by `volley`. A later requestBody(String) call
        // replaces the result.
        requestBody = volley.gson.toJson(object);
        return this;
    }

    /**
     * when set, the gson request is marked as persistent and its data goes to the given content uri
     */
    public RequestBuilder persist(final Uri uri) {
        persistent = true;
        contentUri = uri;
        return this;
    }

    /**
     * when set, the gson request is marked as persistent and its data goes to the given content uri;
     * the request is bound to the given loaderId
     */
    @SuppressWarnings("unused")
    public RequestBuilder persist(final Uri uri, final int loaderId) {
        persistent = true;
        contentUri = uri;
        this.loaderId = loaderId;
        return this;
    }

    /**
     * Every criteria method calls this first, so chained calls add to one shared criteria object
     * instead of starting over.
     */
    public RequestBuilder ensureCriteria() {
        if (criteria == null) {
            criteria = new ProviderCriteria();
        }
        return this;
    }

    /**
     * The int, long, String and boolean overloads differ only in the value type forwarded to the
     * criteria.
     */
    public RequestBuilder addEq(final String columnName, final int value) {
        ensureCriteria();
        criteria.addEq(columnName, value);
        return this;
    }

    public RequestBuilder addEq(final String columnName, final long value) {
        ensureCriteria();
        criteria.addEq(columnName, value);
        return this;
    }

    public RequestBuilder addEq(final String columnName, final String value) {
        ensureCriteria();
        criteria.addEq(columnName, value);
        return this;
    }

    public RequestBuilder addEq(final String columnName, final boolean value) {
        ensureCriteria();
        criteria.addEq(columnName, value);
        return this;
    }

    @SuppressWarnings("unused")
    public <T> RequestBuilder addInList(final String columnName, final List<T> objectList) {
        ensureCriteria();
        criteria.addInList(columnName, objectList);
        return this;
    }

    @SuppressWarnings("unused")
    public <T> RequestBuilder addInList(final String columnName, final T... objectList) {
        ensureCriteria();
        criteria.addInList(columnName, objectList);
        return this;
    }

    /**
     * Adds a not-equal condition; the int and String overloads differ only in the value type.
     */
    public RequestBuilder addNe(final String columnName, final int value) {
        ensureCriteria();
        criteria.addNe(columnName, value);
        return this;
    }

    public RequestBuilder addNe(final String columnName, final String value) {
        ensureCriteria();
        criteria.addNe(columnName, value);
        return this;
    }

    @SuppressWarnings("unused")
    public RequestBuilder addLike(final String columnName, final String value) {
        ensureCriteria();
        criteria.addLike(columnName, value);
        return this;
    }

    /**
     * orEqual is forwarded unchanged to the criteria; the long overloads below behave the same
     * way.
     */
    public RequestBuilder addLt(final String columnName, final int value, final boolean orEqual) {
        ensureCriteria();
        criteria.addLt(columnName, value, orEqual);
        return this;
    }

    public RequestBuilder addGt(final String columnName, final int value, final boolean orEqual) {
        ensureCriteria();
        criteria.addGt(columnName, value, orEqual);
        return this;
    }

    public RequestBuilder addLt(final String columnName, final long value, final boolean orEqual) {
        ensureCriteria();
        criteria.addLt(columnName, value, orEqual);
        return this;
    }

    public RequestBuilder addGt(final String columnName, final long value, final boolean orEqual) {
        ensureCriteria();
        criteria.addGt(columnName, value, orEqual);
        return this;
    }

    @SuppressWarnings("unused")
    public RequestBuilder startSubCriteria() {
        ensureCriteria();
        criteria.startSubCriteria();
        return this;
    }

    @SuppressWarnings("unused")
    public RequestBuilder endSubCriteria() {
        ensureCriteria();
        criteria.endSubCriteria();
        return this;
    }

    @SuppressWarnings("unused")
    public RequestBuilder startOr() {
        ensureCriteria();
        criteria.startOr();
        return this;
    }

    @SuppressWarnings("unused")
    public RequestBuilder endOr() {
        ensureCriteria();
        criteria.endOr();
        return this;
    }

    /**
     * isAscendant true sorts ascending; asc() and desc() below are shortcuts for the two values.
     */
    public RequestBuilder addSortOrder(final String columnName, final boolean isAscendant) {
        ensureCriteria();
        criteria.addSortOrder(columnName, isAscendant);
        return this;
    }

    @SuppressWarnings("unused")
    public RequestBuilder addCustomSortOrder(final String sortReference) {
        ensureCriteria();
        criteria.addCustomSortOrder(sortReference);
        return this;
    }

    @SuppressWarnings("unused")
    public RequestBuilder setSortOrder(final String columnName, final List<IDatabaseEntity> objectList, final boolean append) {
        ensureCriteria();
        criteria.setSortOrder(columnName, objectList, append);
        return this;
    }

    @SuppressWarnings("unused")
    public String getWhereClause() {
        ensureCriteria();
        return criteria.getWhereClause();
    }

    @SuppressWarnings("unused")
    public String[] getWhereParams() {
        ensureCriteria();
        return criteria.getWhereParams();
    }

    @SuppressWarnings("unused")
    public String getOrderClause() {
        ensureCriteria();
        return criteria.getOrderClause();
    }

    @SuppressWarnings("unused")
    public RequestBuilder asc(final String columnName) {
        ensureCriteria();
        criteria.addSortOrder(columnName, true);
        return this;
    }

    @SuppressWarnings("unused")
    public RequestBuilder desc(final String columnName) {
        ensureCriteria();
        criteria.addSortOrder(columnName, false);
        return this;
    }

    /**
     * Stored and called from the persistent insert callbacks that into() installs.
     */
    public RequestBuilder setInsertToContentProviderCallback(final GsonObjectRequest.InsertToContentProviderCallback<List<IDatabaseEntity>> insertToContentProviderCallback) {
        this.insertToContentProviderCallback = insertToContentProviderCallback;
        return this;
    }

    public RequestBuilder setAuthTokenProvider(final AuthTokenProvider authtokenProvider) {
        this.authtokenProvider = authtokenProvider;
        return this;
    }

    @SuppressWarnings({"unchecked", "unused"})
    public void execute(final Type typeOfT) {
        execute(typeOfT, null);
    }

    @SuppressWarnings({"unchecked", "unused"})
    public void execute(final RequestListener requestListener) {
        execute(null, requestListener);
    }

    /**
     * queue the request; when blocking, wait for the response, deliver it to
     * the requestListener and return it
     * @param typeOfT the type of the response param
     * @param requestListener the request listener
     * @return the response when blocking and successful, null otherwise
     */
    @SuppressWarnings("unchecked")
    public IResponse execute(final Type typeOfT, final RequestListener requestListener) {

        GsonObjectRequest request;
        if (block) {
            // The future serves as both the success and the error listener, so get() either
            // returns the parsed response or throws ExecutionException.
            RequestFuture<IResponse> future = RequestFuture.newFuture();
            // requestListener goes in twice, as the request's own listener and as its error
            // listener, alongside the future.
            request = new GsonObjectRequest<>(
                    this.volley.context,
                    method,
                    url.toString(),
                    requestBody,
                    typeOfT,
                    requestListener,
                    requestListener,
                    future,
                    future
            );

            // Flags must be copied onto the request before it is queued, or the queue would run it
            // with the request's defaults.
            build(request);

            volley.requestQueue.add(request);

            try {
                // Blocks the calling thread with no timeout until the future completes.
                final IResponse response = future.get();
                if (null != requestListener) {
                    requestListener.onResponse(request, response);
                }
                return response;
            } catch (InterruptedException e) {
                if (null != requestListener) {
                    requestListener.onErrorResponse(request, new VolleyError(e));
                }
            } catch (ExecutionException e) {
                if (null != requestListener) {
                    requestListener.onErrorResponse(request, new VolleyError(e));
                }
            }
        } else {

            // An empty anonymous RequestListenerDecorator wraps the listener, which may be null.
            request = new GsonObjectRequest<>(
                    this.volley.context,
                    method,
                    url.toString(),
                    requestBody,
                    typeOfT,
                    new RequestListenerDecorator<IResponse<List>>(requestListener) {
                    }
            );

            build(request);

            volley.requestQueue.add(request);

        }

        // Reached by the non-blocking path and by either failure of the blocking one.
        return null;
    }

    @SuppressWarnings("unused")
    public Request into(
            final AdapterView adapterView,
            @SuppressWarnings("SameParameterValue") final Type typeOfT,
            final int resource,
            final Class<? extends ViewHolder> viewHolderClass
    ) {
        // Short form with no listener and replace (not append) mode.
        return into(adapterView, typeOfT, resource, viewHolderClass, null, false);
    }

    /**
     * populate the {@link AdapterView} with the data received from the {@link Request}
     **/
    @SuppressWarnings({"unused", "unchecked"})
    public Request<IResponse<List>> into(
            final AdapterView adapterView,
            Type typeOfT,
            final int resource,
            final Class<? extends ViewHolder> viewHolderClass,
            final RequestListener<IResponse<List>> requestListener,
            final boolean append
    ) {

        // An existing cursor adapter forces persistent mode even when persist() was never called.
        if (adapterView.getAdapter() instanceof AbstractCursorAdapter) {
            persistent = true;
        }

        if (persistent) {

            // In persistent mode the view's adapter must be null or an AbstractCursorAdapter,
            // otherwise this cast throws ClassCastException.
            AbstractCursorAdapter abstractCursorAdapter = (AbstractCursorAdapter) adapterView.getAdapter();
            if (null == abstractCursorAdapter) {
                // Starts with a null cursor; rows arrive later through the loader callbacks below.
                abstractCursorAdapter = new AbstractCursorAdapter(volley.context, null, resource, viewHolderClass);
                adapterView.setAdapter(abstractCursorAdapter);
            }

            // For the view holder class and the resource, a value already on the adapter wins; the
            // argument is only used to fill a gap. Missing both is an error.
            if (viewHolderClass == null && abstractCursorAdapter.getViewHolderClass() == null) {
                throw new IllegalArgumentException("viewHolderClass is null");
            } else if (abstractCursorAdapter.getViewHolderClass() == null) {
                abstractCursorAdapter.setViewHolderClass(viewHolderClass);
            }

            // 0 means no layout resource has been given.
            if (resource == 0 && abstractCursorAdapter.getResource() == 0) {
                throw new IllegalArgumentException("resource is null");
            } else if (abstractCursorAdapter.getResource() == 0) {
                abstractCursorAdapter.setResource(resource);
            }

            // The query string is left out of the hash, so paged URLs of one path share a loader:
            // "/a?page=2" and "/a" both give "/a".hashCode(). An explicit loaderId is kept, and
            // otherwise the adapter's id is reused.
            if (loaderId == -1 && abstractCursorAdapter.getLoaderId() == -1) {
                int qs = url.indexOf("?");
                if (qs > 0) {
                    loaderId = url.substring(0, qs).hashCode();
                } else {
                    loaderId = url.hashCode();
                }
            } else if (loaderId == -1 && abstractCursorAdapter.getLoaderId() != -1) {
                loaderId = abstractCursorAdapter.getLoaderId();
            }

            // For the content URI and the type, the builder's value wins and is written onto the
            // adapter; the adapter's value is used only when the builder has none.
            if (contentUri == null && abstractCursorAdapter.getContentUri() == null) {
                throw new IllegalArgumentException("contentUri is null");
            } else if (contentUri == null) {
                contentUri = abstractCursorAdapter.getContentUri();
            } else {
                abstractCursorAdapter.setContentUri(contentUri);
            }

            if (typeOfT == null && abstractCursorAdapter.getType() == null) {
                throw new IllegalArgumentException("typeOfT is null");
            } else if (typeOfT == null) {
                typeOfT = abstractCursorAdapter.getType();
            } else {
                abstractCursorAdapter.setType(typeOfT);
            }

            // Cancels a request still running for this adapter, so only the newest one writes to
            // it.
            Request request = abstractCursorAdapter.getRequest();
            if (null != request) {
                request.cancel();
            }

            // volley.context must be a FragmentActivity; any other context makes this cast throw
            // ClassCastException.
            Loader<Cursor> loader = ((FragmentActivity) volley.context).getSupportLoaderManager().getLoader(loaderId);
            CursorLoader cloader = (CursorLoader) loader;
            // Restarts when there is no loader yet, when the adapter is bound to another id, or in
            // replace mode when the criteria differ. In append mode with the same id and an
            // existing loader, the current cursor is kept.
            boolean restart = null == cloader || abstractCursorAdapter.getLoaderId() != loaderId || (!append && null != cloader && !Objects.equals(cloader.getCriteria(),
                    criteria));
            if (restart) {
                // Recorded before the restart so the next into() sees that the adapter is already
                // on this id.
                abstractCursorAdapter.setLoaderId(loaderId);

                ((FragmentActivity) volley.context).getSupportLoaderManager().restartLoader(loaderId, null, new LoaderManager.LoaderCallbacks<Cursor>() {

                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        // Reads contentUri and criteria from the builder when the loader is
                        // created.
                        return new CursorLoader(volley.context, contentUri, criteria);
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                        ((CursorAdapter) adapterView.getAdapter()).changeCursor(data);
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                        ((CursorAdapter) adapterView.getAdapter()).changeCursor(null);
                    }
                });
            }
        }

        // Built from the same fields as every other request, with a decorator that updates the
        // adapter before forwarding to the caller's listener.
        GsonObjectRequest<List> request = new GsonObjectRequest<List>(
                this.volley.context,
                method,
                url.toString(),
                requestBody,
                typeOfT,
                new RequestListenerDecorator<IResponse<List>>(requestListener) {

                    @Override
                    public void onStartRequest(Request<IResponse<List>> request) {
                        super.onStartRequest(request);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(Request<IResponse<List>> request, IResponse<List> response) {
                        if (!persistent) {
                            // In non-persistent mode the adapter must be null or an
                            // AbstractBaseAdapter, otherwise this cast throws ClassCastException.
                            AbstractBaseAdapter abstractBaseAdapter = (AbstractBaseAdapter) adapterView.getAdapter();
                            if (null == abstractBaseAdapter) {
                                // The first response creates the adapter from its data.
                                abstractBaseAdapter = new AbstractBaseAdapter(
                                        volley.context,
                                        response.getData(),
                                        resource,
                                        viewHolderClass
                                );
                                adapterView.setAdapter(abstractBaseAdapter);
                            } else {
                                // Append mode adds the new rows after the existing ones; replace
                                // mode swaps the whole list.
                                if (append) {
                                    abstractBaseAdapter.addAll(response.getData());
                                } else {
                                    abstractBaseAdapter.setData(response.getData());
                                }
                            }
                            abstractBaseAdapter.setRequest(null);
                        } else {
                            ((AbstractCursorAdapter) adapterView.getAdapter()).setRequest(null);

                        }
                        // Forwarded only after the adapter has been updated, so the caller's
                        // listener sees the new data.
                        super.onResponse(request, response);
                    }

                    @Override
                    public void onErrorResponse(Request<IResponse<List>> request, VolleyError error) {
                        super.onErrorResponse(request, error);
                    }

                    @Override
                    public void onRequestFinished(Request<IResponse<List>> request, String extras) {
                        super.onRequestFinished(request, extras);
                    }
                }
        );

        // build() runs before the insert callback is attached and before queueing.
        build(request);

        if (persistent) {
            ((AbstractCursorAdapter) adapterView.getAdapter()).setRequest(request);
            // Taken here on the main thread: the loader manager throws when the network thread
            // asks while the main thread is creating a loader.
            final CursorLoader cloader = (CursorLoader) ((FragmentActivity) volley.context).getSupportLoaderManager().<Cursor>getLoader(loaderId);
            // Before rows are inserted, the loader's criteria are narrowed to the received
            // entities under the _id column, and the last entity's id is given to both setLt and
            // setGt with orEqual true. An empty list skips all of this, including the user
            // callback.
            request.setInsertToContentProviderCallback(new GsonObjectRequest.InsertToContentProviderCallback<List<IDatabaseEntity>>() {
                @Override
                public void onBeforeInsert(GsonObjectRequest<List<IDatabaseEntity>> request, List<IDatabaseEntity> data) {
                    int size = data.size();
                    if (size > 0) {
                        // A loader made without criteria gets them before the id list is set.
                        cloader.ensureCriteria();
                        cloader.setInList(_ID, data, true);

                        // The id comes from the last element in list order.
                        long lastId = data.get(data.size() - 1).getId();

                        cloader.setLt(_ID, lastId, true);
                        cloader.setGt(_ID, lastId, true);

                        // The user hook runs after the builder has narrowed the criteria.
                        if (null != insertToContentProviderCallback) {
                            insertToContentProviderCallback.onBeforeInsert(request, data);
                        }
                    }
                }
            });
        }

        // Queued last, so the adapter's request reference and the insert callback are already in
        // place for any response.
        volley.requestQueue.add(request);

        // Returned so the caller can cancel it.
        return request;
    }

    /**
     * populate it.sephiroth.android.library.widget.AdapterView with the data received from the {@link Request}
     **/
    @SuppressWarnings({"unused", "unchecked"})
    public Request<IResponse<List>> into(
            final it.sephiroth.android.library.widget.AdapterView adapterView,
            Type typeOfT,
            final int resource,
            final Class<? extends ViewHolder> viewHolderClass,
            final RequestListener<IResponse<List>> requestListener,
            final boolean append
    ) {

        // Same steps as the android.widget.AdapterView overload, applied to this adapter view
        // type.
        if (adapterView.getAdapter() instanceof AbstractCursorAdapter) {
            persistent = true;
        }

        if (persistent) {

            // The adapter must be null or an AbstractCursorAdapter here as well, or the cast
            // fails.
            AbstractCursorAdapter abstractCursorAdapter = (AbstractCursorAdapter) adapterView.getAdapter();
            if (null == abstractCursorAdapter) {
                abstractCursorAdapter = new AbstractCursorAdapter(volley.context, null, resource, viewHolderClass);
                adapterView.setAdapter(abstractCursorAdapter);
            }

            if (viewHolderClass == null && abstractCursorAdapter.getViewHolderClass() == null) {
                throw new IllegalArgumentException("viewHolderClass is null");
            } else if (abstractCursorAdapter.getViewHolderClass() == null) {
                abstractCursorAdapter.setViewHolderClass(viewHolderClass);
            }

            if (resource == 0 && abstractCursorAdapter.getResource() == 0) {
                throw new IllegalArgumentException("resource is null");
            } else if (abstractCursorAdapter.getResource() == 0) {
                abstractCursorAdapter.setResource(resource);
            }

            // Uses the same path-hash rule: the query string is ignored and -1 means unset.
            if (loaderId == -1 && abstractCursorAdapter.getLoaderId() == -1) {
                int qs = url.indexOf("?");
                if (qs > 0) {
                    loaderId = url.substring(0, qs).hashCode();
                } else {
                    loaderId = url.hashCode();
                }
            } else if (loaderId == -1 && abstractCursorAdapter.getLoaderId() != -1) {
                loaderId = abstractCursorAdapter.getLoaderId();
            }

            if (contentUri == null && abstractCursorAdapter.getContentUri() == null) {
                throw new IllegalArgumentException("contentUri is null");
            } else if (contentUri == null) {
                contentUri = abstractCursorAdapter.getContentUri();
            } else {
                abstractCursorAdapter.setContentUri(contentUri);
            }

            if (typeOfT == null && abstractCursorAdapter.getType() == null) {
                throw new IllegalArgumentException("typeOfT is null");
            } else if (typeOfT == null) {
                typeOfT = abstractCursorAdapter.getType();
            } else {
                abstractCursorAdapter.setType(typeOfT);
            }

            // Any earlier request bound to this adapter is cancelled first.
            Request request = abstractCursorAdapter.getRequest();
            if (null != request) {
                request.cancel();
            }

            Loader<Cursor> loader = ((FragmentActivity)volley.context).getSupportLoaderManager().getLoader(loaderId);
            CursorLoader cloader = (CursorLoader) loader;
            // Restart rule as in the other overload: no loader, a different id, or changed
            // criteria in replace mode.
            boolean restart = null == cloader || abstractCursorAdapter.getLoaderId() != loaderId || (!append && null != cloader && !Objects.equals(cloader.getCriteria(), criteria));
            if (restart) {
                abstractCursorAdapter.setLoaderId(loaderId);

                ((FragmentActivity) volley.context).getSupportLoaderManager().restartLoader(loaderId, null, new LoaderManager.LoaderCallbacks<Cursor>() {

                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        return new CursorLoader(volley.context, contentUri, criteria);
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                        ((CursorAdapter)adapterView.getAdapter()).changeCursor(data);
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                        ((CursorAdapter)adapterView.getAdapter()).changeCursor(null);
                    }
                });
            }
        }

        GsonObjectRequest<List> request = new GsonObjectRequest<List>(
                this.volley.context,
                method,
                url.toString(),
                requestBody,
                typeOfT,
                new RequestListenerDecorator<IResponse<List>>(requestListener) {

                    @Override
                    public void onStartRequest(Request<IResponse<List>> request) {
                        super.onStartRequest(request);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(Request<IResponse<List>> request, IResponse<List> response) {
                        // Evaluated when the response arrives, using the builder's current
                        // persistent value.
                        if (!persistent) {
                            AbstractBaseAdapter abstractBaseAdapter = (AbstractBaseAdapter) adapterView.getAdapter();
                            if (null == abstractBaseAdapter) {
                                abstractBaseAdapter = new AbstractBaseAdapter(
                                        volley.context,
                                        response.getData(),
                                        resource,
                                        viewHolderClass
                                );
                                adapterView.setAdapter(abstractBaseAdapter);
                            } else {
                                if (append) {
                                    abstractBaseAdapter.addAll(response.getData());
                                } else {
                                    abstractBaseAdapter.setData(response.getData());
                                }
                            }
                            abstractBaseAdapter.setRequest(null);
                        } else {
                            ((AbstractCursorAdapter) adapterView.getAdapter()).setRequest(null);

                        }
                        super.onResponse(request, response);
                    }

                    @Override
                    public void onErrorResponse(Request<IResponse<List>> request, VolleyError error) {
                        super.onErrorResponse(request, error);
                    }

                    @Override
                    public void onRequestFinished(Request<IResponse<List>> request, String extras) {
                        super.onRequestFinished(request, extras);
                    }
                }
        );

        build(request);

        // The request is stored on the cursor adapter so a later into() can cancel it.
        if (persistent) {
            ((AbstractCursorAdapter) adapterView.getAdapter()).setRequest(request);
            // Taken here on the main thread: the loader manager throws when the network thread
            // asks while the main thread is creating a loader.
            final CursorLoader cloader = (CursorLoader) ((FragmentActivity) volley.context).getSupportLoaderManager().<Cursor>getLoader(loaderId);
            request.setInsertToContentProviderCallback(new GsonObjectRequest.InsertToContentProviderCallback<List<IDatabaseEntity>>() {
                @Override
                public void onBeforeInsert(GsonObjectRequest<List<IDatabaseEntity>> request, List<IDatabaseEntity> data) {
                    int size = data.size();
                    if (size > 0) {
                        // A loader made without criteria gets them before the id list is set.
                        cloader.ensureCriteria();
                        // Like the other overload, this always passes true as the third argument,
                        // whatever the append argument is.
                        cloader.setInList(_ID, data, true);

                        long lastId = data.get(data.size() - 1).getId();

                        cloader.setLt(_ID, lastId, true);
                        cloader.setGt(_ID, lastId, true);

                        if (null != insertToContentProviderCallback) {
                            insertToContentProviderCallback.onBeforeInsert(request, data);
                        }
                    }
                }
            });
        }

        // Queued only after the callback is attached.
        volley.requestQueue.add(request);

        return request;
    }


    @SuppressWarnings({"unused"})
    public <T> Request into(final View view, final Type typeOfT, final Class<? extends ViewHolder<T>> viewHolderClass) {
        // Short form with no listener.
        return into(view, typeOfT, viewHolderClass, null);
    }

    /**
     * populate the given {@link View} through a view holder with the data received from the {@link Request};
     * a request still in flight for the view is cancelled
     **/
    @SuppressWarnings({"unused", "unchecked"})
    public <T> Request<IResponse<T>> into(
            final View view,
            @SuppressWarnings("SameParameterValue") final Type typeOfT,
            final Class<? extends ViewHolder<T>> viewHolderClass,
            final RequestListener requestListener
    ) {

        // The view's tag holds the request still in flight for it. The tag must be null or a
        // Request, or this cast throws ClassCastException.
        Request previousRequest = (Request) view.getTag();
        if (null != previousRequest) {
            previousRequest.cancel();
        }

        final ViewHolder viewHolder;
        try {
            // The view holder class needs a constructor accepting the context and the view.
            // Reflection failures are rethrown unchecked.
            viewHolder = ConstructorUtils.invokeConstructor(viewHolderClass, volley.context, view);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }

        GsonObjectRequest<T> request = new GsonObjectRequest<T>(this.volley.context, method, url.toString(), requestBody, typeOfT,
                new RequestListenerDecorator<IResponse<T>>(requestListener) {

                    @Override
                    public void onResponse(Request<IResponse<T>> request, IResponse<T> response) {
                        // On success the holder fills the views and the tag is cleared. An error
                        // leaves the tag set, so the next call cancels that finished request.
                        viewHolder.populateViews(response.getData());
                        view.setTag(null);
                        super.onResponse(request, response);
                    }
                });

        build(request);

        // Set before queueing, so a second call made before the response arrives can find and
        // cancel this request.
        view.setTag(request);

        volley.requestQueue.add(request);

        return request;
    }

    /**
     * @param adapter a {@link VolleyCursorClient} instance
     */
    @SuppressWarnings("unused")
    public Request<IResponse<List>> into(
            final VolleyCursorClient adapter) {
        // Uses the adapter's stored type, no listener and replace mode.
        return into(adapter, null, null, false);
    }

    /**
     * @param adapter  a {@link VolleyCursorClient} instance
     * @param listener the request listener
     */
    @SuppressWarnings("unused")
    public Request<IResponse<List>> into(
            final VolleyCursorClient adapter,
            @SuppressWarnings("SameParameterValue")
            final RequestListenerAdapter<IResponse<List>> listener) {
        return into(adapter, null, listener, false);
    }

    /**
     * @param adapter a {@link VolleyCursorClient} instance
     * @param typeOfT the type of the received data
     */
    @SuppressWarnings("unused")
    public Request<IResponse<List>> into(
            final VolleyCursorClient adapter,
            @SuppressWarnings("SameParameterValue")
            final Type typeOfT) {
        return into(adapter, typeOfT, null, false);
    }

    /**
     * @param adapter  a {@link VolleyCursorClient} instance
     * @param typeOfT  the type of the received data
     * @param listener the request listener
     */
    @SuppressWarnings("unused")
    public Request<IResponse<List>> into(
            final VolleyCursorClient adapter,
            final Type typeOfT,
            final RequestListenerAdapter<IResponse<List>> listener) {
        return into(adapter, typeOfT, listener, false);
    }

    /**
     * @param adapter  a {@link VolleyCursorClient} instance
     * @param listener the request listener
     */
    @SuppressWarnings("unused")
    public Request<IResponse<List>> appendInto(
            final VolleyCursorClient adapter,
            final RequestListenerAdapter<IResponse<List>> listener) {
        // Append mode keeps the adapter's current page instead of resetting it, and keeps the
        // loader unless its id changes.
        return into(adapter, null, listener, true);
    }

    /**
     * @param adapter  a {@link VolleyCursorClient} instance
     * @param typeOfT  the type of the received data
     * @param listener the request listener
     */
    @SuppressWarnings("unused")
    public Request<IResponse<List>> appendInto(
            final VolleyCursorClient adapter,
            final Type typeOfT,
            final RequestListenerAdapter<IResponse<List>> listener) {
        return into(adapter, typeOfT, listener, true);
    }

    @SuppressWarnings("unused")
    public Request<IResponse<List>> into(
            final RequestListenerAdapter<IResponse<List>> listener) {
        // With no adapter this only queues a plain request, or returns null when there is no URL.
        return into(null, null, listener, false);
    }

    @SuppressWarnings("unused")
    public Request<IResponse<List>> into(
            final VolleyCursorClient adapter,
            final Type typeOfT,
            final boolean appendMode) {
        return into(adapter, typeOfT, null, appendMode);
    }

    @SuppressWarnings("unused")
    public ListAdapter intoAdapter(final int resource, final Class<? extends ViewHolder> viewHolderClass, final Type typeOfT) {
        // The new AbstractCursorAdapter is passed as the VolleyCursorClient. The caller gets it
        // back and must attach it to a view.
        AbstractCursorAdapter adapter = new AbstractCursorAdapter(volley.context, null, resource, viewHolderClass);
        into(adapter, typeOfT, null, false);
        return adapter;
    }

    @SuppressWarnings("unused")
    public ListAdapter intoAdapter(
            final int resource,
            final Class<? extends ViewHolder> viewHolderClass,
            final Type typeOfT,
            final RequestListenerAdapter<IResponse<List>> listener) {
        AbstractCursorAdapter adapter = new AbstractCursorAdapter(volley.context, null, resource, viewHolderClass);
        into(adapter, typeOfT, listener, false);
        return adapter;
    }

    /**
     * load the paged data into the {@link VolleyCursorClient} through a cursor loader; without an adapter
     * the request is only queued
     */
    @SuppressWarnings({"unchecked"})
    public Request<IResponse<List>> into(
            final VolleyCursorClient adapter,
            Type typeOfT,
            final RequestListenerAdapter<IResponse<List>> requestListener,
            final boolean appendMode) {

        GsonObjectRequest<List> request;

        // A client adapter always switches the builder to persistent mode.
        if (null != adapter) {
            this.persistent = true;

            // setUri runs before the page parameter is added, so the adapter keeps the URL without
            // it. With no builder URL, the adapter's URI is reused. With neither, only the local
            // loader runs.
            if (!TextUtils.isEmpty(url)) {
                adapter.setUri(url.toString());
            } else if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(adapter.getUri())) {
                url = new StringBuilder(adapter.getUri());
            }

            if (!TextUtils.isEmpty(url)) {
                // Replace mode starts again from the adapter's first page; append mode continues
                // from its current page, e.g. page 3 gives "?page=3".
                if (!appendMode) {
                    adapter.resetPage();
                }
                addParam(PAGE, adapter.getPage());
            }

            // The query string is left out of the hash, so every page of one endpoint maps to the
            // same loader. Example: "/items?page=3" and "/items" both give "/items".hashCode(). An
            // explicit loaderId wins, then the adapter's. -1 means unset.
            // With no url and no id, the loader takes the id -1.
            if (loaderId == -1 && adapter.getLoaderId() == -1 && !TextUtils.isEmpty(url)) {
                int qs = url.indexOf("?");
                if (qs > 0) {
                    loaderId = url.substring(0, qs).hashCode();
                } else {
                    loaderId = url.hashCode();
                }
            } else if (loaderId == -1 && adapter.getLoaderId() != -1) {
                loaderId = adapter.getLoaderId();
            }

            // The content URI is required even without a URL, since the loader always reads from
            // it.
            if (contentUri == null && adapter.getContentUri() == null) {
                throw new IllegalArgumentException("contentUri is null");
            } else if (contentUri == null) {
                contentUri = adapter.getContentUri();
            } else {
                adapter.setContentUri(contentUri);
            }

            // A type is only required when a network request will be made.
            if (typeOfT == null && adapter.getType() == null && !TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("typeOfT is null");
            } else if (!TextUtils.isEmpty(url)) {
                if (typeOfT == null) {
                    typeOfT = adapter.getType();
                } else {
                    adapter.setType(typeOfT);
                }
            }

            Request request2 = adapter.getRequest();
            if (null != request2) {
                request2.cancel();
            }

            Loader<Cursor> loader = ((FragmentActivity) volley.context).getSupportLoaderManager().getLoader(loaderId);
            CursorLoader cloader = (CursorLoader) loader;
            // The loader is kept only when it exists, the adapter is already on this id, and
            // either append mode is on, the builder has no criteria, or the criteria are equal.
            // Any other case restarts it.
            boolean restart = null != cloader && adapter.getLoaderId() == loaderId
                    && (appendMode
                    || null == cloader
                    || null == criteria
                    || Objects.equals(cloader.getCriteria(), criteria)
            ) ? false : true;

            if (restart) {
                adapter.setLoaderId(loaderId);

                // With no URL, the listener gets onStartRequest(null) here, then onResponse and
                // onRequestFinished with nulls once the loader delivers or resets.
                if (TextUtils.isEmpty(url) && null != requestListener) {
                    requestListener.onStartRequest(null);
                }

                ((FragmentActivity) volley.context).getSupportLoaderManager().restartLoader(loaderId, null, new LoaderManager.LoaderCallbacks<Cursor>() {

                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        return new CursorLoader(volley.context, contentUri, criteria);
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                        adapter.changeCursor(data);

                        if (TextUtils.isEmpty(url) && null != requestListener) {
                            requestListener.onResponse(null, null);
                            requestListener.onRequestFinished(null, null);
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                        if (null != requestListener) {
                            // Only a client that is also a CursorAdapter is passed to the listener
                            // on reset.
                            if (adapter instanceof CursorAdapter) {
                                requestListener.onLoaderReset(loader, (CursorAdapter) adapter);
                            }
                        }
                        // Clears the cursor after the listener has been told about the reset.
                        adapter.changeCursor(null);

                        if (TextUtils.isEmpty(url) && null != requestListener) {
                            requestListener.onResponse(null, null);
                            requestListener.onRequestFinished(null, null);
                        }
                    }
                });

            }

        } else {
            // Without an adapter nothing is bound; the request is simply queued.
            if (!TextUtils.isEmpty(url)) {
                request = new GsonObjectRequest<List>(this.volley.context, method, url.toString(), requestBody, typeOfT, new RequestListenerDecorator<IResponse<List>>(requestListener) {
                });

                build(request);
                volley.requestQueue.add(request);
                return request;
            } else {
                return null;
            }
        }

        // Reached only with an adapter; adapter is non-null here.
        if (!TextUtils.isEmpty(url)) {
            request = new GsonObjectRequest<List>(this.volley.context, method, url.toString(), requestBody, typeOfT, new RequestListenerDecorator<IResponse<List>>(requestListener) {
            });

            build(request);
            // Stored so the next into() for this adapter can cancel it.
            adapter.setRequest(request);
            // Taken on the main thread, as above.
            final CursorLoader cloader = (CursorLoader) ((FragmentActivity) volley.context).getSupportLoaderManager().<Cursor>getLoader(loaderId);
            request.setInsertToContentProviderCallback(new GsonObjectRequest.InsertToContentProviderCallback<List<IDatabaseEntity>>() {
                @Override
                public void onBeforeInsert(GsonObjectRequest<List<IDatabaseEntity>> request, List<IDatabaseEntity> data) {
                    int size = data.size();
                    if (size > 0) {

                        // The page advances only when a response has rows, so an empty page leaves
                        // the counter unchanged.
                        adapter.nextPage();

                        cloader.ensureCriteria();
                        // appendMode is passed through to both setInList and setSortOrder.
                        cloader.setInList(_ID, data, appendMode);

                        long lastId = data.get(data.size() - 1).getId();

                        cloader.setLt(_ID, lastId, true);
                        cloader.setGt(_ID, lastId, true);
                        cloader.setSortOrder(_ID, data, appendMode);

                        if (null != insertToContentProviderCallback) {
                            insertToContentProviderCallback.onBeforeInsert(request, data);
                        }
                    }

                }
            });
            volley.requestQueue.add(request);
            return request;
        }

        // With an adapter but no URL, no request exists and the data comes only from the loader.
        return null;
    }

    /**
     * Copies every shared flag onto the request. The headers provider is set even when null, but
     * the retry policy is only replaced when a provider exists.
     */
    public GsonObjectRequest build(final GsonObjectRequest request) {
        request.persist(persistent);
        request.setHeadersProvider(authtokenProvider);

        if (null != authtokenProvider) {
            request.setRetryPolicy(authtokenProvider);
        }

        request.setShouldCache(shouldCache);
        request.setLocalCacheOnly(localCacheOnly);
        request.setResponseBeforeDeliverListener(responseBeforeDeliverListener);
        request.setEventId(eventId);
        return request;
    }
}
