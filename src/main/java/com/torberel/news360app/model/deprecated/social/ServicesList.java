/*
 * A List of Service objects that forwards every List operation to an internal synchronized
 * ArrayList and also remembers one current service. The current service is a separate reference
 * that is never checked against the list. It can therefore point at a service that was removed or
 * never added.
 */
package com.torberel.news360app.model.deprecated.social;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ServicesList implements Serializable, List<Service> {
	private static final long serialVersionUID = 6828801401206029110L;

	/**
	 * Final and created once in the constructor, so every forwarded call reaches the same list.
	 */
	private final List<Service> services;

	private Service currentService;

	public ServicesList() {
		super();

		// Each single call locks the wrapper, but a sequence such as check-then-add holds no
		// shared lock across its steps.
		services = Collections.synchronizedList(new ArrayList<Service>());
	}

	public void setCurrentService(Service currentService) {
		this.currentService = currentService;
	}

	public Service getCurrentService() {
		return currentService;
	}

	@Override
	public void add(int location, Service object) {
		services.add(location, object);
	}

	@Override
	public boolean add(Service object) {
		return services.add(object);
	}

	@Override
	public boolean addAll(int location, Collection<? extends Service> collection) {
		return services.addAll(location, collection);
	}

	@Override
	public boolean addAll(Collection<? extends Service> collection) {
		return services.addAll(collection);
	}

	@Override
	public void clear() {
		services.clear();
	}

	@Override
	public boolean contains(Object object) {
		return services.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return services.containsAll(collection);
	}

	@Override
	public Service get(int location) {
		return services.get(location);
	}

	@Override
	public int indexOf(Object object) {
		return services.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return services.isEmpty();
	}

	@Override
	public Iterator<Service> iterator() {
		// The returned iterator is not synchronized. Iterating while another thread modifies the
		// list needs the wrapped list's lock, which this class keeps private.
		return services.iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return services.lastIndexOf(object);
	}

	@Override
	public ListIterator<Service> listIterator() {
		return services.listIterator();
	}

	@Override
	public ListIterator<Service> listIterator(int location) {
		return services.listIterator(location);
	}

	@Override
	public Service remove(int location) {
		return services.remove(location);
	}

	@Override
	public boolean remove(Object object) {
		return services.remove(object);
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return services.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return services.retainAll(collection);
	}

	@Override
	public Service set(int location, Service object) {
		return services.set(location, object);
	}

	@Override
	public int size() {
		return services.size();
	}

	@Override
	public List<Service> subList(int start, int end) {
		// The sublist is a view backed by the synchronized list, so changes made through it appear
		// in this list.
		return services.subList(start, end);
	}

	@Override
	public Object[] toArray() {
		return services.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		// Fills the given array if it is large enough; otherwise a new array of the same runtime
		// type is created.
		return services.toArray(array);
	}
}
